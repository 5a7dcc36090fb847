package com.dalritec.core.media.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dalritec.core.base.BaseFragment;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import unnamed.BaseConfig;

/**
 * Fragment that follows the shared AudioPlayer: while its view exists it hears every player state
 * and reports starts and ends of playback through onPlaybackChanged.
 */
abstract public class BaseAudioPlayerFragment<Config extends BaseConfig> extends BaseFragment<Config> {
    public PlayerHandler playerHandler;

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        onInitView(view, savedInstanceState);
    }

    /**
     * Called once the view exists; subclasses set up their views here and call super.
     */
    public void onInitView(View view, Bundle savedInstanceState) {
        playerHandler = new PlayerHandler(this);
        AudioPlayer.getInstance().addHandler(playerHandler);
    }

    /**
     * path is the decoded URL or file path; isPlaying is true on Started and Resumed, false on
     * Paused, Stoped, Completed and Errored.
     */
    public void onPlaybackChanged(String path, boolean isPlaying) {
    }

    @Override
    public void onDestroyView() {
        AudioPlayer.getInstance().removeHandler(playerHandler);
        super.onDestroyView();
    }

    /**
     * Turns the player's JSON messages into onPlaybackChanged calls on the main thread.
     */
    public static class PlayerHandler extends Handler {
        public WeakReference<BaseAudioPlayerFragment<?>> fragmentRef;

        public PlayerHandler(BaseAudioPlayerFragment<?> fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseAudioPlayerFragment<?> fragment = fragmentRef.get();
            if (fragment == null || !(msg.obj instanceof String)) {
                return;
            }
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                String path = URLDecoder.decode(json.optString("data", ""), "utf-8");
                String type = json.optString("type", "");
                if ("Started".equals(type) || "Resumed".equals(type)) {
                    fragment.onPlaybackChanged(path, true);
                } else if ("Paused".equals(type) || "Stoped".equals(type)
                        || "Completed".equals(type) || "Errored".equals(type)) {
                    fragment.onPlaybackChanged(path, false);
                }
            } catch (Exception e) {
                // A message that is not the player's JSON is ignored.
            }
        }
    }
}
