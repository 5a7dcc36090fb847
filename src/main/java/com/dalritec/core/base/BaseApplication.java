package com.dalritec.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application base of the framework: the one instance, the image pipeline and the local event
 * bus. Every live BaseActivity and BaseFragment listens on the bus, and so does the application
 * itself through {@link #onReceiveEvent}.
 */
public class BaseApplication extends Application {

    /** A receiver of the events sent with {@link #sendEvent}. */
    public interface EventListener {
        void onReceiveEvent(String key, Bundle data);
    }

    private static BaseApplication instance;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** Starts the activity from the context, or from the application (in a new task) when there is no activity. */
    public static void startFrom(Context context, Intent intent) {
        Context from = context != null ? context : instance;
        if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Java memory and transcoder, so the pipeline needs no native library.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        Fresco.initialize(this, config, null, false);
    }

    /** The colour of the status bar on ordinary pages. */
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /** The session token sent with every API request; empty when there is no session. */
    public String getToken() {
        return "";
    }

    public void addEventListener(EventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers the event to the application and to every registered listener, on the main
     * thread: at once when called there, otherwise posted to it. A listener removed while the
     * event is delivered does not receive it any more.
     */
    public void sendEvent(String key, Bundle data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> sendEvent(key, data));
            return;
        }
        onReceiveEvent(key, data);
        for (EventListener listener : listeners) {
            if (listeners.contains(listener)) listener.onReceiveEvent(key, data);
        }
    }

    /** Hook: the application's own view of every event. */
    public void onReceiveEvent(String key, Bundle data) {
    }
}
