/*
 * Walks MainActivity's feed tab through one session against the backend. It covers the first load
 * of basic data and flags, the rows of flag "0", and a topic tile that opens a page. It then
 * covers the flag bar moving into the sticky container, a second flag that reloads page 1, and
 * paging at the end, including a retry after a load attempted with no network. The last part
 * follows the voice row as the media player plays and pauses. The second test builds flag and
 * banner results with plain Gson and checks that they compare unequal when a single field differs.
 * Every wait is bounded at 5 seconds.
 */
package cn.fenvatec.huanzhe.feed;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.result.FeedFlagResult;
import cn.fenvatec.huanzhe.result.FeedHomeResult;
import cn.fenvatec.huanzhe.ui.UIExpandFlagContainer;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.FeedAdapter;

/** The feed tab (MainActivity tab 1) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedHomeFragmentTest {

    @BeforeClass
    public static void backend() {
        // Runs once before the class's tests, so every feed request made by the tab has a backend
        // to answer it.
        AppTestSupport.backend();
    }

    @Test
    public void feedTabShowsRowsReloadsOnFlagPagesAndFollowsPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the feed tab without animation, so the tab is current before its fragment is
        // fetched.
        main.pager.setCurrentItem(MainActivity.TAB_FEED, false);
        FeedHomeFragment feed = tab(main, MainActivity.TAB_FEED);
        FeedAdapter adapter = feed.adapter;
        // Basic data, then the flags; the first flag "推荐" (id 0) lists every feed as image rows, 4 a page.
        assertTrue(AppTestSupport.waitFor(adapter::hasFeeds, 5000));
        assertEquals("0", feed.selectedFlag.getId());
        // The second 4 is the first page of four feeds; the first 4 are the rows placed ahead of
        // them, so the feeds begin at position 4, where view type 10 is checked.
        assertEquals(4 + 4, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(2));
        assertEquals(10, adapter.getItemViewType(4));
        TextView firstHead = feed.feedList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_name);
        assertEquals("极速问诊", firstHead.getText().toString());
        // A topic tile (url_type "0") opens its page.
        ArrayList<View> tiles = new ArrayList<>();
        feed.feedList.findViewHolderForAdapterPosition(1).itemView.findViewsWithText(tiles, "失眠", View.FIND_VIEWS_WITH_TEXT);
        ((View) tiles.get(0).getParent().getParent()).performClick();
        assertEquals(AppTestSupport.backend().baseUrl() + "/hot/1.html?appfirst=1", loadUrl(shadowOf(main).getNextStartedActivity()));

        // Scrolled to the top, the flag bar moves into the sticky container above the list.
        ((LinearLayoutManager) feed.feedList.getLayoutManager()).scrollToPositionWithOffset(3, 0);
        AppTestSupport.settle(100);
        // A single child in topFlagContainer shows that the bar has been moved there; the search
        // shadow becomes visible along with it.
        assertEquals(1, feed.topFlagContainer.getChildCount());
        assertEquals(View.VISIBLE, feed.topSearchShadow.getVisibility());
        // Choosing "高血压" (id 11) in the flag bar reloads page 1 with its own feeds.
        UIExpandFlagContainer flags = feed.getView().findViewById(R.id.flag_container);
        assertEquals("高血压", ((TextView) flags.visibleViews.get(1)).getText().toString());
        flags.visibleViews.get(1).performClick();
        // The reload counts as done once row 4, the first feed row, changes to view type 7.
        assertTrue(AppTestSupport.waitFor(() -> adapter.getItemViewType(4) == 7, 5000));
        assertEquals("11", feed.selectedFlag.getId());
        assertEquals(4 + 4, adapter.getItemCount());
        // Flag 11's page mixes row types, with type 7 at row 4 and type 8 at row 5, unlike flag
        // 0's image rows.
        assertEquals(8, adapter.getItemViewType(5));
        // The bar's right icon opens the attention page.
        flags.expandIcon.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        String url = loadUrl(page);
        assertTrue(url, url.startsWith(AppTestSupport.backend().baseUrl() + "/customer/attention.html"));

        // Scrolling to the end loads page 2 (one more feed), again after a try without a network;
        // the empty page 3 ends paging.
        ShadowConnectivityManager network = shadowOf(main.getSystemService(ConnectivityManager.class));
        NetworkInfo active = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, the scroll to the end below attempts the page-2 load while
        // offline.
        network.setActiveNetworkInfo(null);
        feed.feedList.scrollToPosition(adapter.getItemCount() - 1);
        AppTestSupport.settle(200);
        network.setActiveNetworkInfo(active);
        // Restores the network and scrolls back to the top, so the next scroll to the end triggers
        // loading again.
        feed.feedList.scrollToPosition(0);
        AppTestSupport.settle(100);
        feed.feedList.scrollToPosition(adapter.getItemCount() - 1);
        // Expects 4 + 5 items: page 2 adds a single feed to the four feeds of page 1.
        assertTrue(AppTestSupport.waitFor(() -> adapter.getItemCount() == 4 + 5, 5000));
        feed.feedList.scrollToPosition(adapter.getItemCount() - 1);
        // A further scroll to the end requests page 3, which is empty, so the list marks all pages
        // as loaded.
        assertTrue(AppTestSupport.waitFor(feed.feedList::isLoadAlled, 5000));

        // The voice row (f2) follows the player: playing with its time, then paused.
        feed.feedList.scrollToPosition(5);
        AppTestSupport.settle(100);
        View voice = feed.feedList.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("降压药什么时候吃", ((TextView) voice.findViewById(R.id.title)).getText().toString());
        TextView tip = voice.findViewById(R.id.play_tip);
        TextView time = voice.findViewById(R.id.play_time);
        String voiceUrl = AppTestSupport.backend().baseUrl() + "/media/voice/f2.mp3";
        // Before playback, the row shows 01:02, that is 62 seconds. MediaInfo(62000, 100) gives
        // the shadow player the same 62000 ms duration and a 100 ms preparation delay.
        assertEquals("01:02", time.getText().toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(62000, 100));
        voice.findViewById(R.id.player).performClick();
        // Idling 1500 ms lets the 100 ms preparation finish and about one second of playback pass,
        // so the time shown reads 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(main.getString(R.string.feed_home_20), tip.getText().toString());
        assertEquals("00:01", time.getText().toString());
        // A second tap pauses playback: the tip switches text and the time stays at 00:01.
        voice.findViewById(R.id.player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.feed_home_19), tip.getText().toString());
        assertEquals("00:01", time.getText().toString());

        // A flag reply without a list empties the bar above the list.
        ((LinearLayoutManager) feed.feedList.getLayoutManager()).scrollToPositionWithOffset(3, 0);
        AppTestSupport.settle(100);
        assertEquals(1, feed.topFlagContainer.getChildCount());
        // Calling showFlags(null) while the bar sits in the sticky container leaves the bar with
        // no visible flags.
        feed.showFlags(null);
        assertTrue(flags.visibleViews.isEmpty());
    }

    @Test
    public void flagsAndBannersAreEqualOnlyWithAllTheirFields() {
        // Each pair differs in exactly one field, keyword in the first pair and title in the
        // second, so equals must compare that field.
        Gson gson = new Gson();
        assertNotEquals(gson.fromJson("{\"keyword\":\"高血压\"}", FeedFlagResult.Flag.class),
                gson.fromJson("{\"keyword\":\"皮肤\"}", FeedFlagResult.Flag.class));
        assertNotEquals(gson.fromJson("{\"id\":\"fb1\"}", FeedHomeResult.Banner.class),
                gson.fromJson("{\"id\":\"fb1\",\"title\":\"名医直播\"}", FeedHomeResult.Banner.class));
    }
}
