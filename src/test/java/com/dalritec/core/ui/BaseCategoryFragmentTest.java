/*
 * Opens CategoryPage, whose constructor fills categories with A, B and C in group 0 and D in group
 * 1, and records the listener's move reports as strings. The drag helper imitates a touch gesture
 * on the RecyclerView: a down event, a long click that starts the drag, four move steps toward the
 * target row, and an up event, with the main looper settled between steps. After each drag the
 * test compares the category order, and at the end it compares the reported moves.
 */
package com.dalritec.core.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalritec.core.R;
import com.dalritec.core.base.FragmentContainerActivity;

import cn.fenvatec.huanzhe.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BaseConfig;
import unnamed.OnCategoryDragListener;

/** A long press and a drag on the category page reorder the categories and report the moves. */
@RunWith(RobolectricTestRunner.class)
public class BaseCategoryFragmentTest {

    /**
     * The list is filled in the constructor, so the data is there before the fragment's view is
     * created.
     */
    public static class CategoryPage extends BaseCategoryFragment<BaseConfig> {
        public CategoryPage() {
            categories.add(new Category("A", 0));
            categories.add(new Category("B", 0));
            categories.add(new Category("C", 0));
            categories.add(new Category("D", 1));
        }
    }

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> reports = new ArrayList<>();

    @Test
    public void dragReordersAndReportsShiftedPositions() {
        FragmentContainerActivity activity = AppTestSupport.openPage(CategoryPage.class, null).get();
        CategoryPage page = (CategoryPage) activity.getPageFragment();
        page.setOnCategoryDragListener(new OnCategoryDragListener() {
            @Override public void onCategoryMoved(int from, int to) { reports.add("moved " + from + " " + to); }
            @Override public void onStartDrag(BaseViewHolder holder) { }
            @Override public void onCategoryMovedAcross(int from, int to) { reports.add("across " + from + " " + to); }
        });
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Settling lets the RecyclerView lay out its rows so that getChildAt can find them.
        AppTestSupport.settle(100);
        // Four rows on screen, one per category, so drag can address rows by child index.
        assertEquals(4, list.getChildCount());

        // B is dragged down past C (same group), then on onto D (the other group).
        drag(list, 1, 2);
        assertEquals("[A, C, B, D]", names(page));
        // The first drag, 1 to 2, matches the formula with zero headers as moved 0, 1; this second
        // drag, 2 to 3, crosses groups and gives across 2 - 1 = 1, 3 - 2 = 1.
        drag(list, 2, 3);
        assertEquals("[A, C, D, B]", names(page));
        // Dropping B into D's group moves B into group 1.
        assertEquals(1, page.categories.get(3).group);
        // Reported outward as from - 1 - headers, to - 1 and from - 1, to - 2 - headers.
        assertEquals("[moved 0 1, across 1 1]", reports.toString());
    }

    /** Presses the row at from long, moves it down over the row at to and lets go. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        // The end point lies 0.6 of a row past the target's centre: for from 1, to 2 and rows of
        // height h, endY = y + 1.6h, while the target's centre is at y + h.
        float endY = y + (to - from + 0.6f) * row.getHeight();
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t and gets a later event time, so together they form
        // one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long click is performed directly instead of waiting out the long-press timeout.
        row.performLongClick();
        // Four even steps pass through the rows in between, with a settle after each so every move
        // is handled before the next.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 4, 0));
            AppTestSupport.settle(20);
        }
        // The up event at endY ends the drag; the final settle lets moves and reports finish
        // before the test asserts.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, endY, 0));
        AppTestSupport.settle(100);
    }

    /**
     * Category names in current list order, formatted like List.toString.
     */
    private static String names(BaseCategoryFragment<?> page) {
        List<String> names = new ArrayList<>();
        for (Category c : page.categories) names.add(c.name);
        return names.toString();
    }
}
