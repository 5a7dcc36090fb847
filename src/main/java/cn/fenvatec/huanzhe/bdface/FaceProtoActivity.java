/*
 * Shows the consent screen that comes before face capture and prepares the face SDK. onCreate
 * stores the context and the static currentActivity, reads the user extras and binds views. It
 * then applies the console configuration to the SDK config and initializes the SDK, whose
 * callbacks set sdkInitialized. The start button launches FaceLivenessExpActivity only when the
 * agreement box is checked and sdkInitialized is true. This activity stays open during capture,
 * and CollectVerifyActivity finishes it through currentActivity after a successful check.
 */
package cn.fenvatec.huanzhe.bdface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvatec.huanzhe.R;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.ui.BaseActivity;
import com.baidu.idl.face.platform.ui.uimodule.Config;
import com.baidu.idl.face.platform.ui.uimodule.ConsoleConfig;
import com.baidu.idl.face.platform.ui.yl.ConsoleConfigManager;

public class FaceProtoActivity extends BaseActivity
        implements View.OnClickListener, IInitCallback {

    public static final String TAG = FaceProtoActivity.class.getSimpleName();
    /**
     * sdkInitialized is false until initFaceSdk finds the SDK already initialized or initSuccess
     * runs. initFailure sets it back to false.
     */
    public boolean sdkInitialized;

    public Context activityContext;

    public Button startButton;
    public CheckBox agreementCheckBox;

    public ConsoleConfig consoleConfig;

    public String username;
    public String idNumber;

    public final void readIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra("com.yl.face.username");
            idNumber = intent.getStringExtra("com.yl.face.idnumber");
        }
    }

    public final void initFaceSdk() {
        // A null console config aborts before initialization, so sdkInitialized stays false and
        // the start button only shows the waiting toast.
        if (!applyFaceConfig()) {
            showToast("初始化失败 = json配置文件解析出错");
            return;
        }

        // When getInitFlag is already true, the flag is set at once. Otherwise initialization runs
        // with this activity as the callback and finishes in initSuccess or initFailure.
        if (FaceSDKManager.getInstance().getInitFlag()) {
            sdkInitialized = true;
        } else {
            FaceSDKManager.getInstance().initialize(getApplicationContext(),
                Config.licenseID, Config.licenseFileName, this);
        }
    }

    public final void bindViews() {
        agreementCheckBox = findViewById(R.id.is_check_box);

        TextView agreementTextView = findViewById(R.id.face_agreement);
        agreementTextView.setOnClickListener(this);

        startButton = findViewById(R.id.but_start_gather);
        startButton.setOnClickListener(this);

        // The checkbox only changes the button's background; the real gate is the isChecked test
        // in onClick.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    startButton.setBackgroundResource(R.drawable.success_button_recollect_selector);
                } else {
                    startButton.setBackgroundResource(R.mipmap.icon_btn_unclick);
                }
            }
        });

        findViewById(R.id.liveness_close).setOnClickListener(this);
    }

    public final boolean applyFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // This depends on activityContext, which onCreate assigns before initFaceSdk runs.
        consoleConfig = ConsoleConfigManager.getInstance(activityContext).getConfig();
        if (consoleConfig == null) {
            return false;
        }

        // These thresholds come from the console config, while the fixed values below are set
        // regardless of it.
        config.setBlurnessValue(consoleConfig.getBlur());
        config.setBrightnessValue(consoleConfig.getIllumination());
        config.setBrightnessMaxValue(consoleConfig.getMaxIllumination());
        config.setOcclusionLeftEyeValue(consoleConfig.getLeftEyeOcclu());
        config.setOcclusionRightEyeValue(consoleConfig.getRightEyeOcclu());
        config.setOcclusionNoseValue(consoleConfig.getNoseOcclu());
        config.setOcclusionMouthValue(consoleConfig.getMouthOcclu());
        config.setOcclusionLeftContourValue(consoleConfig.getLeftCheekOcclu());
        config.setOcclusionRightContourValue(consoleConfig.getRightCheekOcclu());
        config.setOcclusionChinValue(consoleConfig.getChinOcclu());
        config.setHeadPitchValue(consoleConfig.getPitch());
        config.setHeadYawValue(consoleConfig.getYaw());
        config.setHeadRollValue(consoleConfig.getRoll());
        config.setLivenessTypeList(consoleConfig.getActions());
        config.setLivenessRandom(consoleConfig.isFaceVerifyRandom());
        config.setSecType(consoleConfig.getSecType());

        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6F);
        config.setEyeClosedValue(0.7F);
        config.setCacheImageNum(3);
        config.setScale(1.0F);

        config.setCropHeight(640);
        config.setCropWidth(480);
        config.setEnlargeRatio(1.5F);

        // Output type 1 makes FaceLivenessExpActivity pass the crop-map images, cropped to 480 by
        // 640 above, on to verification.
        config.setOutputImageType(1);
        config.setTimeDetectModule(15000L);
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1.0f);

        // The modified config object is written back to the SDK.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_proto);
        activityContext = this;
        // Set so that CollectVerifyActivity can finish this screen after a successful check.
        currentActivity = this;
        readIntent();
        bindViews();
        initFaceSdk();
    }

    public final void showToast(String string) {
        Toast toast = Toast.makeText(activityContext, "", Toast.LENGTH_SHORT);
        toast.setText(string);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that CollectVerifyActivity does not finish an activity that has already been
        // destroyed.
        currentActivity = null;
    }

    public static Activity currentActivity = null;

    @Override
    public void onClick(View view) {
        // This test stands apart from the chain below, but the ids differ, so each click reaches
        // at most one branch.
        if (view.getId() == R.id.face_agreement) {
            startActivity(new Intent(activityContext, FaceHomeAgreementActivity.class));
        }
        if (view.getId() == R.id.but_start_gather) {
            // The agreement is checked first, so an unchecked box shows the consent toast even
            // while the SDK is still initializing.
            if (!agreementCheckBox.isChecked()) {
                showToast("请先同意《实名认证用户隐私协议》");
                return;
            }
            if (sdkInitialized) {
                startLivenessExp();
            } else {
                showToast("初始化中，请稍候...");
            }
        } else if (view.getId() == R.id.liveness_close) {
            onBackPressed();
        }
    }

    public final void startLivenessExp() {
        Intent intent = new Intent(this, FaceLivenessExpActivity.class);
        intent.putExtra("com.yl.face.username", username);
        intent.putExtra("com.yl.face.idnumber", idNumber);
        // This activity is not finished here; it closes after a successful check or through its
        // close button.
        startActivity(intent);
    }

    @Override
    public void initFailure(int errCode, String errMsg) {
        Log.e(TAG, "百度人脸识别 初始化失败 = " + errCode + " " + errMsg);
        // Nothing in this activity retries initialization, so afterwards the start button keeps
        // showing the waiting toast.
        sdkInitialized = false;
    }

    @Override
    public void initSuccess() {
        Log.e(TAG, "百度人脸识别 初始化成功 = ");
        sdkInitialized = true;
    }
}
