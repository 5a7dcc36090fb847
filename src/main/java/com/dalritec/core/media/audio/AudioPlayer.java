package com.dalritec.core.media.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one shared player for voice clips, backed by android.media.MediaPlayer. Every registered
 * handler gets each state change as Message.obj, a JSON string {"data": URL-encoded url, "type":
 * state name, "position": ms}. The state names are PrepareStart, Prepared, Started, Playing (sent
 * every 200 ms while playing), Paused, Resumed, Stoped, Completed and Errored. Use it from the main
 * thread.
 */
public class AudioPlayer {

    public static final int MSG_PLAYER_STATE = 1;
    public static final long PROGRESS_INTERVAL_MS = 200;

    private static AudioPlayer instance;

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                send("Playing", currentPosition());
                mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private MediaPlayer mediaPlayer;
    private String url = "";
    private boolean preparing;
    private boolean playing;
    private boolean paused;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Creates the MediaPlayer once; later calls keep the existing one.
     */
    public void prepare() {
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> {
            if (preparing) {
                return;
            }
            playing = false;
            paused = false;
            mainHandler.removeCallbacks(progressTask);
            send("Completed", 0);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError();
            return true;
        });
    }

    /**
     * Plays url (a file path or a network URL) from the start, replacing whatever was loaded.
     */
    public void play(String url) {
        prepare();
        mainHandler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        this.url = url == null ? "" : url;
        playing = false;
        paused = false;
        preparing = true;
        send("PrepareStart", 0);
        try {
            mediaPlayer.setDataSource(this.url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError();
        }
    }

    public void pause() {
        if (!playing) {
            return;
        }
        mediaPlayer.pause();
        playing = false;
        paused = true;
        mainHandler.removeCallbacks(progressTask);
        send("Paused", currentPosition());
    }

    public void resume() {
        if (!paused) {
            return;
        }
        mediaPlayer.start();
        paused = false;
        playing = true;
        send("Resumed", currentPosition());
        mainHandler.post(progressTask);
    }

    /**
     * Stops what is loading, playing or paused; does nothing when the player is idle.
     */
    public void stop() {
        if (mediaPlayer == null || !(preparing || playing || paused)) {
            return;
        }
        mainHandler.removeCallbacks(progressTask);
        // reset() is allowed in every state, also while preparing, where stop() is not.
        mediaPlayer.reset();
        preparing = false;
        playing = false;
        paused = false;
        send("Stoped", 0);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    private void onPrepared() {
        if (!preparing) {
            return;
        }
        preparing = false;
        send("Prepared", 0);
        mediaPlayer.start();
        playing = true;
        send("Started", 0);
        mainHandler.post(progressTask);
    }

    private void onError() {
        mainHandler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        preparing = false;
        playing = false;
        paused = false;
        send("Errored", 0);
    }

    private int currentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void send(String type, int position) {
        String message;
        try {
            JSONObject json = new JSONObject();
            json.put("data", URLEncoder.encode(url, "utf-8"));
            json.put("type", type);
            json.put("position", position);
            message = json.toString();
        } catch (Exception e) {
            return;
        }
        for (Handler handler : handlers) {
            handler.obtainMessage(MSG_PLAYER_STATE, message).sendToTarget();
        }
    }
}
