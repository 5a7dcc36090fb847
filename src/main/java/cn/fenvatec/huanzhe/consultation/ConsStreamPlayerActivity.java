/*
 * Plays a live video stream under a transparent embedded web page, and lets that page control
 * playback through a JS bridge. onCreate starts the stream named by the Streaming extra. It then
 * loads the Room URL in an IMFragment, whose bridge handlers can switch to a new stream or raise a
 * refresh event. playStream tears down and recreates the player view on every call, and the
 * lifecycle overrides pause, resume or stop whichever view is current.
 */
package cn.fenvatec.huanzhe.consultation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.dalritec.core.base.BaseActivity;

import org.json.JSONObject;

import unnamed.ActivityBinding;
import unnamed.AppConfig;
import unnamed.JsBridge;

@SuppressWarnings("WeakerAccess")
public class ConsStreamPlayerActivity extends BaseActivity<ActivityBinding> implements PLOnPreparedListener, PLOnInfoListener,
        PLOnCompletionListener, PLOnVideoSizeChangedListener, PLOnErrorListener {
    public PLVideoTextureView playerView;
    public JsBridge bridge;

    /**
     * Bridge handler for startstreaming: it reads the streaming field of the JSON payload,
     * defaulting to an empty string, and restarts playback with it. Any exception, from parsing or
     * from playStream, is caught and ignored.
     */
    private void onStartStreaming(String tag, String json) {
        try {
            JSONObject object = new JSONObject(json);
            String streaming =object.optString("streaming", "");
            playStream(streaming);
            if (playerView != null) playerView.start();
        } catch (Exception e) {
            // 忽略无效数据
        }
    }

    private void onRefreshLastPage(String tag, String json) {
        // The tag and payload are ignored; the page's request is forwarded as a refresh_last_page
        // event with no data.
        sendEvent("refresh_last_page", null);
    }

    /**
     * A fresh PLVideoTextureView is created on each call. The old one is first paused, stopped and
     * removed from ply_container, so the container holds only one player.
     */
    public final void playStream(String stream) {
        // 停止播放器
        if (playerView != null) {
            playerView.pause();
            playerView.stopPlayback();
        }
        FrameLayout frameLayout = findViewById(R.id.ply_container);
        frameLayout.removeAllViews();
        // 创建播放器
        playerView = new PLVideoTextureView(this);
        frameLayout.addView(playerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        playerView.setOnPreparedListener(this);
        playerView.setOnInfoListener(this);
        playerView.setOnCompletionListener(this);
        playerView.setOnVideoSizeChangedListener(this);
        playerView.setOnErrorListener(this);
        playerView.setDisplayAspectRatio(2);
        // The codec choice and the log switch come from the launching intent, so a stream started
        // later from the web page keeps the same settings as the first. timeout is set to 10000
        // and live-streaming to 1.
        int codec = getIntent().getIntExtra("mediaCodec", 0);
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 1);
        options.setInteger("mediacodec", codec);
        boolean disableLog = getIntent().getBooleanExtra("disable-log", false);
        options.setInteger("log-level", disableLog ? 5 : 0);
        playerView.setAVOptions(options);
        // play
        playerView.setVideoPath(stream);

    }

    @Override
    public void onBackPressed() {
        // Back is not passed to super, so the activity does not close here. The web page receives
        // goback instead; with no bridge, the press does nothing.
        if (bridge != null) {
            bridge.send("goback", "");
        }
    }

    @Override
    public void onCompletion() {
        AppConfig.log("PLVideoTextureView", "onCompletion");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        setContentView(R.layout.activity_stream_player);
        // 播放
        playStream(getIntent().getStringExtra("Streaming"));

        //web
        String roomUrl = getIntent().getStringExtra("Room");

        Bundle bundle = new Bundle();
        bundle.putString("BaseWebFragment.LoadUrl", roomUrl);
        IMFragment wf = new IMFragment();
        wf.setArguments(bundle);

        // The bridge is taken from the fragment and both handlers are registered before the
        // fragment is committed.
        bridge = wf.getJsBridge();
        bridge.register("startstreaming", this::onStartStreaming);
        bridge.register("refreshLastPage", this::onRefreshLastPage);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_container, wf, "IMFragment")
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever player view playStream created last.
        if (playerView != null) {
            playerView.stopPlayback();
        }
    }

    @Override
    public boolean onError(int errorCode) {
        AppConfig.log("PLVideoTextureView", "onError: " + errorCode);
        return false;
    }

    @Override
    public void onInfo(int what, int extra) {
        AppConfig.log("PLVideoTextureView", "onInfo: " + what + ", " + extra);
    }

    @Override
    public void onPause(Bundle state) {
        super.onPause(state);
        // These are the Bundle-taking onPause and onResume variants of BaseActivity; they pause
        // and restart the current player.
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        AppConfig.log("PLVideoTextureView", "onPointerCaptureChanged: " + hasCapture);
    }

    @Override
    public void onPrepared(int preparedTime) {
        AppConfig.log("PLVideoTextureView", "onPrepared: " + preparedTime);
    }

    @Override
    public void onResume(Bundle state) {
        super.onResume(state);
        if (playerView != null) {
            playerView.start();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        AppConfig.log("PLVideoTextureView", "onVideoSizeChanged: " + width + ", " + height);
    }

    @SuppressWarnings("WeakerAccess")
    public static class IMFragment extends HuanzheSimpleWebFragment {
        public IMFragment() {
            super();
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // The transparent background lets whatever lies behind web_container in the layout
            // show through.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
