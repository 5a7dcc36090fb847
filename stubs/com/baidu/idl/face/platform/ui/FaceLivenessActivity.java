// Stand-in for the Baidu face SDK UI module's FaceLivenessActivity (com.baidu.idl.face.platform.ui),
// the liveness capture screen the app extends. It reads frames from the FaceCamera stand-in; each
// frame's quality score is its mean brightness (0..1), put in the image key "<map>_<index>_<score>".
// Once FaceConfig.getCacheImageNum frames are collected it reports OK with the crop and source maps;
// if too few arrive within FaceConfig.getTimeDetectModule it reports DetectRemindCodeTimeout.
package com.baidu.idl.face.platform.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;
import java.util.Locale;

/**
 * Runs one capture on each resume. startDetect clears both maps and arms the timeout. Each frame
 * adds one crop entry and one src entry under the same index. Whichever comes first, completion or
 * timeout, stops the camera and passes copies of the maps to onLivenessCompletion, which here only
 * shows the message. A frame whose bytes are all 0xff scores 1.0000, so the first one becomes key
 * crop_0_1.0000.
 */
public class FaceLivenessActivity extends BaseActivity {
    protected FaceConfig mFaceConfig;
    protected boolean mIsCompletion;
    protected View mViewBg;

    private TextView tipsView;
    private FaceCamera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, ImageInfo> cropMap = new HashMap<>();
    private final HashMap<String, ImageInfo> srcMap = new HashMap<>();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopDetect();
            onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "detection timed out",
                    new HashMap<>(cropMap), new HashMap<>(srcMap), 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFaceConfig = FaceSDKManager.getInstance().getFaceConfig();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        tipsView = new TextView(this);
        tipsView.setGravity(Gravity.CENTER);
        root.addView(tipsView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(0x99000000);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startDetect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDetect();
    }

    private void startDetect() {
        stopDetect();
        mIsCompletion = false;
        cropMap.clear();
        srcMap.clear();
        tipsView.setText("请将脸移入取景框");
        camera = FaceCamera.open();
        camera.startPreview(this::onPreviewFrame);
        handler.postDelayed(timeout, mFaceConfig.getTimeDetectModule());
    }

    private void stopDetect() {
        handler.removeCallbacks(timeout);
        if (camera != null) {
            camera.stopPreview();
            camera = null;
        }
    }

    private void onPreviewFrame(byte[] data) {
        if (mIsCompletion || data == null || data.length == 0) {
            return;
        }
        long sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        String score = String.format(Locale.US, "%.4f", sum / (255.0 * data.length));
        String image = Base64.encodeToString(data, Base64.NO_WRAP);
        int index = cropMap.size();
        cropMap.put("crop_" + index + "_" + score, new ImageInfo(image, image));
        srcMap.put("src_" + index + "_" + score, new ImageInfo(image, image));
        if (cropMap.size() >= mFaceConfig.getCacheImageNum()) {
            stopDetect();
            mIsCompletion = true;
            onLivenessCompletion(FaceStatusNewEnum.OK, "liveness passed",
                    new HashMap<>(cropMap), new HashMap<>(srcMap), 0);
        }
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int code) {
        tipsView.setText(message);
    }
}
