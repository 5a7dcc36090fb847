// Stand-in for the front camera the Baidu face SDK's liveness screen reads preview frames from. No
// camera exists on the host, so the frames are the images handed in with give() (by a test, as the
// camera would), delivered in order on the main thread while a preview runs.
package com.baidu.idl.face.platform.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public final class FaceCamera {
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data);
    }

    private static final ArrayDeque<byte[]> FRAMES = new ArrayDeque<>();
    private static FaceCamera previewing;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PreviewCallback callback;

    /**
     * Queues frames as if the camera had seen them; an open preview receives them next.
     */
    public static void give(byte[]... frames) {
        for (byte[] frame : frames) {
            FRAMES.add(frame);
        }
        if (previewing != null) {
            previewing.handler.post(previewing::deliver);
        }
    }

    public static FaceCamera open() {
        return new FaceCamera();
    }

    public void startPreview(PreviewCallback previewCallback) {
        callback = previewCallback;
        previewing = this;
        handler.post(this::deliver);
    }

    public void stopPreview() {
        callback = null;
        if (previewing == this) {
            previewing = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver() {
        while (callback != null && !FRAMES.isEmpty()) {
            callback.onPreviewFrame(FRAMES.poll());
        }
    }
}
