// Stand-in for the Baidu face SDK's FaceSDKManager (com.baidu.idl.face.platform), which no registry
// serves. initialize is the SDK's licence check: this stand-in holds no licence, so it always refuses
// through IInitCallback.initFailure and getInitFlag stays false.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.ui.yl.APIService;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private boolean initFlag;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    public boolean getInitFlag() {
        return initFlag;
    }

    /**
     * The licence check. No licence file is held by the stand-in, so every call fails.
     */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        initFlag = false;
        if (licenseId == null || licenseId.isEmpty()) {
            callback.initFailure(-1, "licence id is empty");
        } else {
            callback.initFailure(-1, "licence " + licenseId + " (" + licenseFileName + ") is not valid on this device");
        }
    }

    /**
     * The risk-control device id: a digest of the app's package and the scene code.
     */
    public String getZid(Context context, int sceneCode) {
        return APIService.sha256(context.getPackageName() + "/" + sceneCode);
    }
}
