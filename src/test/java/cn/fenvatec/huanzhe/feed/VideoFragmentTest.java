/*
 * Drives the small-video tab of the home screen under Robolectric: it launches MainActivity,
 * selects the third tab, waits for the pager to hold three pages, then advances the main looper's
 * clock so the delayed playback can start. The two helpers reach through the ViewPager2 into its
 * inner RecyclerView to find the player on a page, and give nothing for a page that is not laid
 * out. The test then walks page selection, the ask button, the text popup and the activity's pause
 * and stop, checking player states after each step.
 */
package cn.fenvatec.huanzhe.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.main.MainActivity;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The 小视频 tab's pager of players: autoplay of the selected page, pause, release, buttons, text popup. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    /**
     * ViewPager2 holds its pages in a RecyclerView as child 0, and the layout manager returns a
     * view only for a laid-out position, so a page not yet created gives null rather than a
     * player.
     */
    private static CustomGsyVideo player(ViewPager2 pager, int position) {
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(position);
        return page == null ? null : page.findViewById(R.id.gsyVideo);
    }

    /**
     * Returns false instead of throwing when the page is not laid out, so it can be used in an
     * assertion without a null check.
     */
    private static boolean playing(ViewPager2 pager, int position) {
        CustomGsyVideo player = player(pager, position);
        return player != null && player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING;
    }

    @Test
    public void selectedPagePlaysPausesAndIsReleased() {
        ActivityController<MainActivity> main = HomeTabs.launch();
        FirstHomeFragment home = HomeTabs.home(main);
        home.tabLayout.getTabAt(2).select();
        AppTestSupport.settle(300);
        ViewPager2 pager = home.tabFragments.get(2).getView().findViewById(R.id.view_pager);
        assertTrue(AppTestSupport.waitFor(() -> pager.getAdapter().getItemCount() == 3, 5000));
        // playback starts 200 ms after the selection (on the looper's clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue("first page plays", playing(pager, 0));
        CustomGsyVideo first = player(pager, 0);
        assertTrue(first.isLooping());

        // Passing false jumps straight to page 1 without a scroll animation; settle lets the page
        // change be handled, and the idle that follows covers the playback delay.
        pager.setCurrentItem(1, false);
        AppTestSupport.settle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(playing(pager, 1));
        CustomGsyVideo second = player(pager, 1);
        // Each page has its own player view, so the page switched to must hold a different player
        // object.
        assertTrue(first != second);
        // The player on the page left is reset to NORMAL, not only paused, which is what releasing
        // it means here.
        assertEquals("the page left is released", StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, first.getCurrentState());

        ((View) second.getParent()).findViewById(R.id.tv_video_wen).performClick();
        // The ask button opens a simple web page for doctor 3 whose URL carries a customersalt
        // parameter.
        assertTrue(HomeTabs.openedPage(HuanzheSimpleWebFragment.class).contains("/doctor/3/ask.html?customersalt="));
        // a text of 2 lines is cut and ends in the link that opens the popup; its doctor box opens the doctor's page
        TextView text = ((View) second.getParent()).findViewById(R.id.tv_video_content);
        assertTrue(text.getText().toString().endsWith(" ...查看文字版"));
        Spanned spanned = (Spanned) text.getText();
        // Invoking the first ClickableSpan's onClick acts as a tap on the link at the end of the
        // cut text.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        PopupWindow popup = HomeTabs.popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rl_kuang).performClick();
        assertTrue(HomeTabs.openedPage(HuanzheSimpleWebFragment.class).contains("/doctor/3.html?customersalt="));
        // Tapping the doctor box both opens the page and dismisses the popup.
        assertFalse(popup.isShowing());
        // a text of two short lines keeps nothing before the link
        ((VideoFragment.VideoAdapter) pager.getAdapter()).setExpandableText(text, 2, "...", "短\n句", 1);
        AppTestSupport.settle(100);
        assertEquals(" ...查看文字版", text.getText().toString());

        main.pause();
        // Pausing the activity pauses the selected player; stopping it then resets the player to
        // NORMAL, so the two lifecycle steps are handled differently.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PAUSE, second.getCurrentState());
        main.stop();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, second.getCurrentState());
    }
}
