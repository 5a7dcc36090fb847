/*
 * Robolectric test of ConsStreamPlayerActivity as the live page opens it: joinroom on a
 * HuanzheLiveWebFragment starts the player with a stream and a room page url. The player plays the
 * stream and shows the room page in a HuanzheSimpleWebFragment tagged "IMFragment", laid over the
 * player view. Bridge calls from the room page change the stream and send app events, and back is
 * handed to the room page instead of closing the player.
 */
package cn.fenvatec.huanzhe.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheLiveWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.FragmentContainerActivity;
import com.pili.pldroid.player.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live page's joinroom opens the player with the room page over it; page events reach it. */
@RunWith(RobolectricTestRunner.class)
public class ConsStreamPlayerActivityTest {

    @Test
    public void streamActivityReceivesPageEventsAndSendsBack() {
        // The room page is served by the test backend, so its url is built on the backend's base
        // url.
        String base = AppTestSupport.backend().baseUrl();
        Bundle args = new Bundle();
        args.putString("BaseWebFragment.LoadUrl", base + "/live.html");
        // The live page is opened through AppTestSupport with only a LoadUrl argument.
        FragmentContainerActivity live = AppTestSupport.openPage(HuanzheLiveWebFragment.class, args).get();
        ((HuanzheLiveWebFragment) live.getPageFragment()).getJsBridge().dispatch("joinroom",
                "{\"streaming\":\"rtmp://live.example/a\",\"room\":\"" + base + "/room.html\"}", null);
        // The player is built from the intent the joinroom call started.
        ConsStreamPlayerActivity player = Robolectric.buildActivity(ConsStreamPlayerActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        AppTestSupport.settle(50);
        assertEquals("rtmp://live.example/a", player.playerView.getVideoPath());
        // The room page lies over the player, both filling the screen, so the stream shows through it.
        View ply = player.findViewById(R.id.ply_container), web = player.findViewById(R.id.web_container);
        // The web container comes later among the shared parent's children, so it is drawn above
        // the player.
        ViewGroup parent = (ViewGroup) web.getParent();
        assertTrue(parent.indexOfChild(web) > parent.indexOfChild(ply));
        // Same top and same height, more than zero, means the room page covers the whole player
        // area.
        assertEquals(ply.getTop(), web.getTop());
        assertEquals(ply.getHeight(), web.getHeight());
        assertTrue(web.getHeight() > 0);
        assertEquals(PlayerState.PLAYING, player.playerView.getPlayerState());
        HuanzheSimpleWebFragment room = (HuanzheSimpleWebFragment)
                player.getSupportFragmentManager().findFragmentByTag("IMFragment");
        assertEquals(base + "/room.html", shadowOf(room.getWebView()).getLastLoadedUrl());

        // Every app event key sent from now on is recorded, to see what the room page's calls
        // send.
        List<String> events = new ArrayList<>();
        BaseApplication.getInstance().addEventListener((key, data) -> events.add(key));
        // startstreaming switches the player to the new stream and keeps it playing.
        assertTrue(room.getJsBridge().dispatch("startstreaming", "{\"streaming\":\"rtmp://live.example/b\"}", null));
        // refreshLastPage is expected to send the app event "refresh_last_page".
        assertTrue(room.getJsBridge().dispatch("refreshLastPage", "{}", null));
        AppTestSupport.settle(50);
        assertEquals("rtmp://live.example/b", player.playerView.getVideoPath());
        assertEquals(PlayerState.PLAYING, player.playerView.getPlayerState());
        assertTrue(events.contains("refresh_last_page"));

        // Back is handed to the room page as JavaScript naming "goback", and the player stays
        // open.
        player.onBackPressed();
        assertTrue(shadowOf(room.getWebView()).getLastEvaluatedJavascript().contains("\"goback\""));
        assertFalse(player.isFinishing());
    }
}
