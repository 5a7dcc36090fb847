/*
 * Runs the online identity check for a captured face image while a spinning icon shows progress.
 * onCreate binds the views and starts the spinner before readIntent, because readIntent at once
 * starts fetchAccessToken, whose callbacks touch those views. A token success leads to
 * verifyImage, which builds and sends the request. The result is posted as an application event,
 * and a failure opens an error dialog that offers recollection or return. Network-type errors
 * instead swap the spinner for a retry screen, whose onRetry repeats the token fetch with the
 * stored secType and image.
 */
package cn.fenvatec.huanzhe.bdface;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.huanzhe.R;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.BaseActivity;
import com.baidu.idl.face.platform.ui.FaceErrorDialog;
import com.baidu.idl.face.platform.ui.uimodule.AccessToken;
import com.baidu.idl.face.platform.ui.uimodule.Config;
import com.baidu.idl.face.platform.ui.uimodule.ConsoleConfig;
import com.baidu.idl.face.platform.ui.uimodule.DynamicParams;
import com.baidu.idl.face.platform.ui.uimodule.LivenessVsIdcardResult;
import com.baidu.idl.face.platform.ui.uiutils.IPUtil;
import com.baidu.idl.face.platform.ui.utils.IntentUtil;
import com.baidu.idl.face.platform.ui.yl.APIService;
import com.baidu.idl.face.platform.ui.yl.ConsoleConfigManager;
import com.baidu.idl.face.platform.ui.yl.FaceException;
import com.baidu.idl.face.platform.ui.yl.OnResultListener;
import com.dalritec.core.base.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CollectVerifyActivity extends BaseActivity
        implements FaceErrorDialog.OnTimeoutDialogClickListener {

    public ImageView imageAnim;
    public TextView verifyIngText;
    public TextView checkNetText;
    public TextView netErrorText;
    public Button retryButton;
    public Button returnHomeButton;
    public ObjectAnimator rotateAnimator;

    /**
     * secType selects which IntentUtil slot the image is read from, and onRetry reuses it.
     * verifyImage receives it as its type parameter, where 1 adds the extra risk and security
     * fields.
     */
    public int secType;
    public String base64Img;
    public String username;
    public String idNumber;

    public final void stopRotation() {
        // The null check covers calls made before bindViews has created an animator.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.end();
        }
    }

    public final void readIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra("username");
            idNumber = intent.getStringExtra("idNumber");
            secType = intent.getIntExtra("secType", 0);
            // The image is handed over through the IntentUtil singleton rather than as an extra. A
            // secType other than 0 or 1 leaves base64Img null, and verifyImage then returns
            // without sending a request.
            if (secType == 0) {
                base64Img = IntentUtil.getInstance().getBase64Img();
            } else if (secType == 1) {
                base64Img = IntentUtil.getInstance().getSecBase64Img();
            }
            // The token request is made even when base64Img is null, because the image is checked
            // only later, in verifyImage.
            fetchAccessToken(secType, base64Img);
        }
    }

    public final void bindViews() {
        imageAnim = findViewById(R.id.image_anim);
        verifyIngText = findViewById(R.id.text_verify_ing);
        netErrorText = findViewById(R.id.text_net_error);
        checkNetText = findViewById(R.id.text_check_net);
        retryButton = findViewById(R.id.btn_retry);
        returnHomeButton = findViewById(R.id.btn_return_home);

        startRotation(imageAnim);
    }

    public final void startRotation(final ImageView view) {
        // The icon makes one full turn every 1000 ms and repeats until stopRotation. Each call
        // replaces rotateAnimator, so onRetry starts a fresh animator after an error path stopped
        // the old one.
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360.0f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_verify);
        bindViews();
        readIntent();
    }

    public final void fetchAccessToken(final int type, final String ibase64) {
        APIService.getInstance().init();
        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {

                // A missing token ends the flow with no request and no message, and the spinner
                // keeps running.
                if (result == null || result.getAccessToken() == null) {
                    return;
                }

                verifyImage(ibase64, type, getApplicationContext());
            }

            @Override
            public void onError(FaceException error) {
                if (error == null) {
                    return;
                }

                // Only error code 10000 switches to the retry screen. Any other token error is
                // ignored, which also leaves the spinner running.
                if (error.getErrorCode() == 10000) {
                    stopRotation();
                    imageAnim.setImageResource(R.mipmap.icon_verify_network);
                    verifyIngText.setVisibility(View.GONE);
                    returnHomeButton.setVisibility(View.VISIBLE);

                    netErrorText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    checkNetText.setVisibility(View.VISIBLE);
                }
            }
        }, Config.apiKey, Config.secretKey);
    }

    public final void verifyImage(final String base64Img, final int type, final Context context) {
        if (TextUtils.isEmpty(base64Img)) {
            return;
        }

        // Read once here so that the same config sets the request's quality controls and the pass
        // thresholds in onResult.
        final ConsoleConfig consoleConfig =
                ConsoleConfigManager.getInstance(getApplicationContext()).getConfig();

        final DynamicParams params = new DynamicParams();

        params.setImgType("BASE64");
        params.setBase64Img(base64Img);
        // URL-decoding turns '+' into a space and %XX sequences into characters. If UTF-8 is
        // reported as unsupported, the raw username is sent.
        try {
            params.setUsername(URLDecoder.decode(username, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            params.setUsername(username);
            e.printStackTrace();
        }

        params.setIdCardNum(idNumber);

        params.setQualityControl(consoleConfig.getOnlineImageQuality());
        params.setLivenessControl(consoleConfig.getOnlineLivenessQuality());
        params.setSpoofingControl("NONE");

        // Only type 1 adds these fields. With risk identification off, zid and IP stay unset, but
        // the security flag, app and ev values are still added.
        if (type == 1) {
            params.setRiskIdentify(consoleConfig.isOpenRiskIdentify());
            if (consoleConfig.isOpenRiskIdentify()) {
                params.setZid(
                        FaceSDKManager.getInstance().getZid(context, 5002)
                );
                params.setIp(IPUtil.getLocalIpAddress(getApplicationContext()));
            }

            params.setImageSec(true);
            params.setApp("Android");
            params.setEv("smrz");
        }

        APIService.getInstance().policeVerify(params, type, new OnResultListener<LivenessVsIdcardResult>() {
            @Override
            public void onResult(final LivenessVsIdcardResult result) {
                final Bundle bundle = new Bundle();
                bundle.putString("com.yl.face.idcardname", username);
                if (result == null || consoleConfig == null) {
                    bundle.putBoolean("com.yl.face.issucess", false);
                } else {
                    // The checks run in order and the first match decides. A risk level of "1"
                    // fails when risk identification is on, and type 1 fails on any nonzero verify
                    // status. Otherwise the score must reach getRiskScore: for example, a score of
                    // 85 against a threshold of 80 passes, while 79.9 fails.
                    if (consoleConfig.isOpenRiskIdentify() && "1".equals(result.getRiskLevel())) {
                        bundle.putBoolean("com.yl.face.issucess", false);
                    } else if (type == 1 && result.getVerifyStatus() != 0) {
                        bundle.putBoolean("com.yl.face.issucess", false);
                    } else if (result.getScore() >= consoleConfig.getRiskScore()) {
                        bundle.putBoolean("com.yl.face.issucess", true);
                        // 认证通过后关闭协议页和当前页。
                        Activity livenessActivity = FaceProtoActivity.currentActivity;
                        // currentActivity is null once FaceProtoActivity has been destroyed, so
                        // the finish call is guarded.
                        if (livenessActivity != null) {
                            livenessActivity.finish();
                        }
                        finish();
                    } else {
                        bundle.putBoolean("com.yl.face.issucess", false);
                    }
                }

                // The result is posted before the dialog, which shows only when the check failed.
                BaseApplication.getInstance().sendEvent("com.yl.face.result", bundle);
                if (!bundle.getBoolean("com.yl.face.issucess")) showErrorDialog();
            }

            @Override
            public void onError(final FaceException error) {
                final Bundle bundle = new Bundle();
                if (error != null) {
                    // These three codes show the retry screen and return before any event is
                    // posted, so listeners receive nothing until a retry completes.
                    if (error.getErrorCode() == 10000
                            || error.getErrorCode() == 222361
                            || error.getErrorCode() == 282105) {
                        stopRotation();
                        imageAnim.setImageResource(R.mipmap.icon_verify_network);
                        verifyIngText.setVisibility(View.GONE);
                        returnHomeButton.setVisibility(View.VISIBLE);

                        netErrorText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        checkNetText.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        // Other errors post the event with only the message and no success flag,
                        // so a reader using Bundle.getBoolean gets false. A null error posts an
                        // empty bundle.
                        bundle.putString("com.yl.face.errormessage", error.getErrorMessage());
                    }
                }

                BaseApplication.getInstance().sendEvent("com.yl.face.result", bundle);
                showErrorDialog();
            }
        });
    }

    /**
     * This field is replaced on every showErrorDialog call, and both dialog callbacks dismiss
     * whichever instance is current.
     */
    public FaceErrorDialog errorDialog;

    public final void showErrorDialog() {
        // INVISIBLE hides the spinner and progress text behind the dialog while keeping their
        // layout space.
        hideResultViews();

        errorDialog = new FaceErrorDialog(this);
        errorDialog.setDialogListener(this);
        // Neither an outside touch nor back cancels the dialog, so the user can leave only through
        // onRecollect or onReturn.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    @Override
    public void onRecollect() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        restartLiveness();
    }

    @Override
    public void onReturn() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        onBackPressed();
    }

    public void onReturnHome(View view) {
        // Closes only this activity. Unlike the error-dialog path, no result event is posted.
        finish();
    }

    public void onRetry(View view) {
        // Puts the screen back into its loading state before the token fetch runs again with the
        // stored secType and image, so the retry reuses the same capture.
        imageAnim.setImageResource(R.mipmap.icon_loading);
        verifyIngText.setVisibility(View.VISIBLE);
        checkNetText.setVisibility(View.GONE);

        netErrorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        returnHomeButton.setVisibility(View.GONE);

        startRotation(imageAnim);
        fetchAccessToken(secType, base64Img);
    }

    public final void hideResultViews() {
        imageAnim.setVisibility(View.INVISIBLE);
        verifyIngText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The animation is not restarted when the activity becomes visible again; only onRetry
        // starts a new one.
        stopRotation();
    }

    public final void restartLiveness() {
        // The extras use the com.yl.face.* keys that FaceLivenessExpActivity reads in onCreate.
        // This activity finishes, so back does not return to the failed result.
        Intent intent = new Intent(this, FaceLivenessExpActivity.class);
        intent.putExtra("com.yl.face.username", username);
        intent.putExtra("com.yl.face.idnumber", idNumber);
        startActivity(intent);
        finish();
    }
}
