/*
 * Builds a RecyclerView from an attribute set that names FullyStaggeredGridLayoutManager with two
 * spans, and checks that the list creates that manager with spanCount 2. It then measures three
 * items with fixed heights of 100, 80 and 50. Vertically with an unbounded height, the list wraps
 * to its taller column. Horizontally, without gap handling and under an AT_MOST height, it takes
 * the manager's own measure.
 */
package cn.fenvatec.huanzhe.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.fenvatec.huanzhe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FullyStaggeredGridLayoutManager named in a layout (app:layoutManager, app:spanCount). */
@RunWith(RobolectricTestRunner.class)
public class FullyStaggeredGridLayoutManagerTest {

    @Test
    public void layoutGivesSpanCountAndWrapsTallestColumn() {
        Context context = RuntimeEnvironment.getApplication();
        // RecyclerView creates the manager named in layoutManager and hands it the same
        // attributes, which is how the spanCount of "2" reaches it.
        RecyclerView list = new RecyclerView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutManager, FullyStaggeredGridLayoutManager.class.getName())
                .addAttribute(R.attr.spanCount, "2")
                .build());
        assertTrue(list.getLayoutManager() instanceof FullyStaggeredGridLayoutManager);
        assertEquals(2, ((FullyStaggeredGridLayoutManager) list.getLayoutManager()).spanCount);
        int[] heights = {100, 80, 50};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Gives each bound view full width and the height from heights at its position;
                // positions never exceed getItemCount, which is heights.length.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heights[position]));
            }

            @Override
            public int getItemCount() {
                return heights.length;
            }
        });
        // Width is exactly 200, and the height is UNSPECIFIED, so the manager decides the list's
        // height.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // columns 100 | 80 + 50: the list is as tall as the taller one
        assertEquals(130, list.getMeasuredHeight());

        // Horizontal, under a height that is not exact: one row per span, as tall as the first item.
        // Without gap handling the list takes the manager's own measure.
        FullyStaggeredGridLayoutManager manager = (FullyStaggeredGridLayoutManager) list.getLayoutManager();
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // The height is 200, that is two spans times 100, where 100 is heights[0].
        assertEquals(2 * 100, list.getMeasuredHeight());
    }
}
