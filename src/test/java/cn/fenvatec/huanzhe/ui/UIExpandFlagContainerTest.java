/*
 * Builds a UIExpandFlagContainer from an attribute set that names the row layout and the two arrow
 * icons. It gives the container three flags, the first one preselected, and then clicks its expand
 * icon and one of its rows. Between steps the main looper is idled, so any queued main-thread work
 * runs before the test reads visibleViews, contentLayout, expanded and expandIcon. ovalsDrawn
 * draws a row onto an offscreen canvas and counts oval draws, which shows which row paints its
 * selection indicator.
 */
package cn.fenvatec.huanzhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.result.FeedFlagResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The expandable flag container with UIExpandFlagItem rows. */
@RunWith(RobolectricTestRunner.class)
public class UIExpandFlagContainerTest {

    @Test
    public void expandsCollapsesAndReportsSelectionOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These attributes supply the row layout and both icons; later checks compare expandIcon's
        // drawable against the container's collapsedIcon and expandedIcon fields, not against the
        // resource ids.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flagItemLayout, "@layout/view_feed_home_flag_item")
                .addAttribute(R.attr.flagExpandedIcon, "@drawable/ic_arrow_go")
                .addAttribute(R.attr.flagCollapsedIcon, "@drawable/ic_flag_follow").build();
        UIExpandFlagContainer bar = new UIExpandFlagContainer(activity, attrs);
        List<UIExpandFlagContainer.Flag> chosen = new ArrayList<>();
        bar.setOnFlagItemSelectListener(chosen::add);
        List<UIExpandFlagContainer.Flag> flags = Arrays.asList(
                new FeedFlagResult.Flag("推荐"), new FeedFlagResult.Flag("高血压"), new FeedFlagResult.Flag("皮肤"));
        // The flag is selected before setFlags, so the first row must come up selected without any
        // click.
        flags.get(0).select(true);
        bar.setFlags(flags);
        activity.setContentView(bar);
        // Runs the messages queued on the main looper by setFlags and setContentView before the
        // rows are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeping this reference lets the test follow the same view object as it moves between
        // parents.
        View second = bar.visibleViews.get(1);
        assertTrue(bar.visibleViews.get(0) instanceof UIExpandFlagItem);
        assertTrue(bar.visibleViews.get(0).isSelected());
        // Collapsed: the items sit in the sideways strip.
        assertSame(bar.contentLayout, second.getParent());
        assertSame(bar.collapsedIcon, bar.expandIcon.getDrawable());

        bar.expandIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.expanded);
        // Once expanded, the rows sit directly under the container instead of inside the strip.
        assertSame(bar, second.getParent());
        assertSame(bar.expandedIcon, bar.expandIcon.getDrawable());

        // A choice is reported once; choosing it again reports nothing.
        second.performClick();
        second.performClick();
        assertEquals(Arrays.asList(flags.get(1)), chosen);
        assertTrue(second.isSelected() && flags.get(1).isSelected());
        // Selection is single: choosing the second flag clears both the first row's view state and
        // its Flag model.
        assertFalse(bar.visibleViews.get(0).isSelected() || flags.get(0).isSelected());
        // Only the selected item draws its indicator (a bar with two round ends).
        assertEquals(2, ovalsDrawn(second));
        assertEquals(0, ovalsDrawn(bar.visibleViews.get(0)));

        // Collapsing again moves the rows back into the strip and keeps the selection made while
        // expanded.
        bar.expandIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.expanded);
        assertSame(bar.contentLayout, second.getParent());
        assertTrue(second.isSelected());
    }

    private static int ovalsDrawn(View item) {
        // Each call makes a new canvas, so oval counts never carry over from one row to the next;
        // the 200 by 100 size only has to hold one row.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        item.draw(canvas);
        // The count comes from draw calls recorded by the shadow canvas, not from pixels.
        return shadowOf(canvas).getOvalPaintHistoryCount();
    }
}
