// Stand-in for the PLDroid player's PLVideoTextureView (com.pili.pldroid.player.widget), the view
// that plays a stream. No decoder exists here: it is a renderer that records the path it was given and
// its state, and answers through the listeners as a player would. A path
// with a scheme (rtmp://, http://, ...) prepares on the main thread after setVideoPath returns,
// reporting the preparation time in ms; anything else fails with ERROR_CODE_OPEN_FAILED. start
// before preparation plays once prepared, and the first frame is reported as
// MEDIA_INFO_VIDEO_RENDERING_START.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;

public class PLVideoTextureView extends FrameLayout {
    public static final int ERROR_CODE_OPEN_FAILED = -2;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    private PLOnCompletionListener completionListener;
    private PLOnVideoSizeChangedListener videoSizeChangedListener;
    private PLOnErrorListener errorListener;
    private String videoPath;
    private PlayerState state = PlayerState.IDLE;
    private boolean startWanted;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) { preparedListener = listener; }
    public void setOnInfoListener(PLOnInfoListener listener) { infoListener = listener; }
    public void setOnCompletionListener(PLOnCompletionListener listener) { completionListener = listener; }
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) { videoSizeChangedListener = listener; }
    public void setOnErrorListener(PLOnErrorListener listener) { errorListener = listener; }

    public void setDisplayAspectRatio(int ratio) { }
    public void setAVOptions(AVOptions avOptions) { }
    public String getVideoPath() { return videoPath; }
    public PlayerState getPlayerState() { return state; }

    public void setVideoPath(String path) {
        handler.removeCallbacksAndMessages(null);
        videoPath = path;
        state = PlayerState.PREPARING;
        final long begin = SystemClock.elapsedRealtime();
        handler.post(() -> {
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(Uri.parse(path).getScheme())) {
                state = PlayerState.ERROR;
                if (errorListener != null) errorListener.onError(ERROR_CODE_OPEN_FAILED);
                return;
            }
            state = PlayerState.PREPARED;
            if (preparedListener != null) preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - begin));
            if (startWanted) play();
        });
    }

    public void start() {
        startWanted = true;
        if (state == PlayerState.PREPARED || state == PlayerState.PAUSED) {
            play();
        }
    }

    private void play() {
        boolean first = state == PlayerState.PREPARED;
        state = PlayerState.PLAYING;
        if (first && infoListener != null) infoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    public void pause() {
        startWanted = false;
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
        }
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        startWanted = false;
        state = PlayerState.IDLE;
    }
}
