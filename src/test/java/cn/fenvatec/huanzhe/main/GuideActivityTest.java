/*
 * Tests the guide screen's enter button against the pages of its UIAnimationGuideView. slide moves
 * one page and then advances the main looper past the slide animation, so the button's visibility
 * has been updated before the next check. The first test pages forward to the end, back one page
 * and forward again, then taps Enter; the second starts the guide with OnlyShow and checks that
 * Enter only closes it.
 */
package cn.fenvatec.huanzhe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.fenvatec.common.view.UIAnimationGuideView;
import cn.fenvatec.huanzhe.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The enter button follows the guide's pages; Enter opens MainActivity, or only closes with OnlyShow. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void enterShowsOnLastPageAndOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        UIAnimationGuideView anim = guide.findViewById(R.id.anim);
        View enter = guide.findViewById(R.id.enter_action);
        assertTrue(anim.getChildCount() > 1);
        // Runs childCount - 1 moves: with 3 pages, i = 1 and i = 2 step from page 0 to page 2, and
        // the button is checked invisible before each move.
        for (int i = 1; i < anim.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, enter.getVisibility());
            slide(anim::next);
        }
        assertEquals(View.VISIBLE, enter.getVisibility());
        // Stepping back from the last page hides the button again, so it follows the current page,
        // not whether the last page was ever reached.
        slide(anim::previous);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        slide(anim::next);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Enter both starts MainActivity and finishes the guide.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void onlyShowJustCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("OnlyShow", true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        guide.findViewById(R.id.enter_action).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }

    private static void slide(Runnable move) {
        move.run();
        // Idling 100 ms past the slide duration also runs callbacks posted at the animation's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UIAnimationGuideView.SLIDE_DURATION_MS + 100));
    }
}
