/*
 * Extends the player fragment so that it also registers with the shared AudioRecorderManager
 * singleton while its view exists. onInitView builds a RecorderHandler on the main looper, resets
 * the manager, adds the handler as a listener, and then initialises the manager with the output
 * path, sample rate and record config that subclasses supply. The manager's messages reach
 * onRecorderMessage through that handler, which turns a record-start message into onRecordStart.
 * Starting playback cancels recording, and onDestroyView removes the listener and resets the
 * manager before the view is torn down.
 */
package com.dalritec.core.media.audio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dalritec.core.base.BaseApplication;

import java.lang.ref.SoftReference;

import unnamed.BaseConfig;
import unnamed.RecorderCallback;

/**
 * Player fragment that also drives the shared audio recorder.
 */
abstract public class BaseAudioRecorderFragment<Config extends BaseConfig>
        extends BaseAudioPlayerFragment<Config> implements RecorderCallback {
    public RecorderHandler recorderHandler;

    @Override
    public void onPlaybackChanged(String path, boolean isPlaying) {
        super.onPlaybackChanged(path, isPlaying);
        // Only a change to playing cancels recording; a stop leaves the recorder alone.
        if (isPlaying) {
            AudioRecorderManager.getInstance().cancel();
        }
    }

    @Override
    public void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        Activity activity = getActivity();
        Application app = activity != null ? activity.getApplication() : null;
        BaseApplication baseApplication = null;
        if (app instanceof BaseApplication) baseApplication = (BaseApplication) app;
        // The handler keeps this fragment only through a soft reference, so the manager's listener
        // list does not hold it strongly.
        recorderHandler = new RecorderHandler(Looper.getMainLooper(), this);
        // Reset runs before the listener is added and before init is called.
        AudioRecorderManager.getInstance().reset();
        AudioRecorderManager.getInstance().addListener(recorderHandler);
        // If the activity is gone or its application is not a BaseApplication, init is skipped but
        // the listener stays registered.
        if (baseApplication != null) AudioRecorderManager.getInstance()
                .init(baseApplication, getOutputPath(), getSampleRate(), getRecordConfig());
    }

    @Override
    public void onRecorderMessage(int msgId, int arg1, int arg2, Object obj) {
        // Every message id other than record-start is ignored here.
        if (msgId == AudioRecorderManager.MSG_RECORD_START) onRecordStart();
    }

    @Override
    public void onDestroyView() {
        AudioRecorderManager.getInstance().removeListener(recorderHandler);
        AudioRecorderManager.getInstance().reset();
        super.onDestroyView();
    }

    public void stopAudioRecord(AudioRecorderManager.RecordListener listener) {
        AudioRecorderManager.getInstance().stopAudioRecord(listener);
    }

    abstract public String getOutputPath();

    abstract public int getSampleRate();

    abstract public AudioRecorderManager.RecordConfig getRecordConfig();

    public void onRecordStart() {
    }

    /**
     * Forwards recorder messages on the main looper to a softly referenced callback.
     */
    public static class RecorderHandler extends Handler {
        public SoftReference<RecorderCallback> listenerRef;

        public RecorderHandler(Looper looper, RecorderCallback listener) {
            super(looper);
            listenerRef = new SoftReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            RecorderCallback listener = listenerRef.get();
            // Once the callback has been cleared, incoming messages are dropped without notice.
            if (listener != null)
                listener.onRecorderMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    }
}
