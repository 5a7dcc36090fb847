/*
 * Extends the liveness-capture screen so that its best frame is handed to CollectVerifyActivity.
 * When capture completes, onLivenessCompletion passes the crop and source image maps to
 * selectBestImages, which picks the top entry of each. startCollectVerify then stores the chosen
 * image in the IntentUtil slot that CollectVerifyActivity reads for the same secType, starts that
 * activity and finishes. A detection timeout instead shows a dialog that cannot be cancelled,
 * where onRecollect resumes capture and onReturn goes back.
 */
package cn.fenvatec.huanzhe.bdface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtil;
import com.baidu.idl.face.platform.ui.yl.TimeoutDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLivenessExpActivity extends FaceLivenessActivity
        implements TimeoutDialog.OnTimeoutDialogClickListener {

    public String username;
    public String idNumber;

    public Context activityContext;
    public TimeoutDialog timeoutDialog;

    public final void selectBestImages(
            final HashMap<String, ImageInfo> cropMap,
            final HashMap<String, ImageInfo> srcMap) {

        String base64= null;
        String sbase64 = null;
        String secBase64 = null;
        String secSbase64 = null;
        // Every key must have at least three '_'-separated parts, the third parsing as a float.
        // Sorting on that value in descending order puts the largest first, so a key ending in
        // _0.93 comes before one ending in _0.81. A null or empty map leaves both strings null.
        if (cropMap != null && cropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> mapList =
                    new ArrayList<>(cropMap.entrySet());
            Collections.sort(mapList,
                    new Comparator<Map.Entry<String, ImageInfo>>() {
                        @Override
                        public int compare(final Map.Entry<String, ImageInfo> o1,
                                           final Map.Entry<String, ImageInfo> o2) {
                            final float value1 = Float.valueOf(o1.getKey().split("_")[2]);
                            final float value2 = Float.valueOf(o2.getKey().split("_")[2]);
                            // The arguments are compared in reverse order to get the descending
                            // sort.
                            return Float.valueOf(value2).compareTo(value1);
                        }
                    });
            base64 = mapList.get(0).getValue().getBase64();
            sbase64 = mapList.get(0).getValue().getSecBase64();
        }

        // The source map is sorted the same way, and its top entry fills the sec* pair.
        if (srcMap != null && srcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> mapList =
                    new ArrayList<>(srcMap.entrySet());
            Collections.sort(mapList,
                    new Comparator<Map.Entry<String, ImageInfo>>() {
                        @Override
                        public int compare(final Map.Entry<String, ImageInfo> o1,
                                           final Map.Entry<String, ImageInfo> o2) {
                            final float value1 = Float.valueOf(o1.getKey().split("_")[2]);
                            final float value2 = Float.valueOf(o2.getKey().split("_")[2]);
                            return Float.valueOf(value2).compareTo(value1);
                        }
                    });
            secBase64 = mapList.get(0).getValue().getBase64();
            secSbase64 = mapList.get(0).getValue().getSecBase64();
        }

        startCollectVerify(base64, sbase64, secBase64, secSbase64);
    }

    public final void startCollectVerify(
            final String base64, final String sbase64,
            final String secBase64, final String secSbase64) {
        final Intent intent = new Intent(activityContext, CollectVerifyActivity.class);

        // outputImageType 1 picks the crop-map images and 0 the source-map images. secType 0
        // stores the plain image with setBase64Img, and 1 stores the secure one with
        // setSecBase64Img. With any other value, no slot is written, and CollectVerifyActivity
        // reads whatever value the slot already holds.
        final int outputImageType = mFaceConfig.getOutputImageType();
        final int secType = mFaceConfig.getSecType();
        if (outputImageType == 1) {
            if (secType == 0) {
                IntentUtil.getInstance().setBase64Img(base64);
            } else if (secType == 1) {
                IntentUtil.getInstance().setSecBase64Img(sbase64);
            }
        } else if (outputImageType == 0) {
            if (secType == 0) {
                IntentUtil.getInstance().setBase64Img(secBase64);
            } else if (secType == 1) {
                IntentUtil.getInstance().setSecBase64Img(secSbase64);
            }
        }
        intent.putExtra("secType", secType);

        // These extra keys match CollectVerifyActivity.readIntent; they differ from the
        // com.yl.face.* keys this activity reads.
        intent.putExtra("username", username);
        intent.putExtra("idNumber", idNumber);

        startActivity(intent);
        // Finishing here means back from verification does not return to capture. A recollection
        // starts a new instance instead.
        finish();
    }

    public final void showTimeoutDialog() {
        timeoutDialog = new TimeoutDialog(this);
        timeoutDialog.setDialogListener(this);
        timeoutDialog.setCanceledOnTouchOutside(false);
        timeoutDialog.setCancelable(false);
        timeoutDialog.show();
        // onPause is called directly while the dialog is shown, and onRecollect pairs it with a
        // direct onResume.
        onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startCollectVerify uses this as the Intent context, and onDestroy clears it.
        activityContext = this;
        final Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra("com.yl.face.username");
            idNumber = intent.getStringExtra("com.yl.face.idnumber");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityContext = null;
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status,
        String message, HashMap<String, ImageInfo> base64ImageCropMap,
        HashMap<String, ImageInfo> base64ImageSrcMap, int code) {

        // The base class handles completion first, before this class acts on the status.
        super.onLivenessCompletion(status, message,
                base64ImageCropMap, base64ImageSrcMap, code);

        // Only OK with mIsCompletion set moves on to verification. Statuses other than OK and the
        // timeout get no extra handling here.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            selectBestImages(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                // The background view covers the camera area while the dialog is up, and
                // onRecollect hides it again.
                mViewBg.setVisibility(View.VISIBLE);
            }
            showTimeoutDialog();
        }
    }

    @Override
    public void onRecollect() {
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    @Override
    public void onReturn() {
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
        onBackPressed();
    }
}
