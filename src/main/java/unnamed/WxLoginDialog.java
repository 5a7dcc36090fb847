/*
 * Loading dialog that runs a WeChat sign-in as three chained AppCBSApi requests: getWXAccessToken
 * with the "Code" argument, getWXUserInfo with the returned open id and access token, then wxLogin
 * with the user's profile fields. Each step starts only from the previous step's successful
 * response. Every failure, empty input or missing network ends with a toast, shown when the host
 * is a BaseActivity, and a dismiss. The static loggingIn flag stops a second wxLogin from starting
 * while one is running, and either dismiss path clears it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.result.WXAccessTokenResult;
import cn.fenvatec.huanzhe.result.WXLoginResult;
import cn.fenvatec.huanzhe.result.WXUserInfoResult;
import cn.fenvatec.huanzhe.uc.UCBindPhoneFragment;

import com.dalritec.core.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class WxLoginDialog extends BaseDialogFragment {

    /**
     * Static, so every instance of the dialog shares it. It is set just before the wxLogin request
     * and cleared only by dismiss or dismissAllowingStateLoss.
     */
    public static boolean loggingIn = false;

    @Override
    public void dismiss() {
        super.dismiss();
        // Every failure path ends in dismiss, so clearing the flag here keeps a failed attempt
        // from blocking the next login.
        loggingIn = false;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        // Mirrors dismiss so that the flag is also cleared when the dialog is dismissed without
        // saving state.
        loggingIn = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.dialog_login_wx_loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogMode(0);
        String code = "";
        Bundle args = getArguments();
        if (args != null) {
            // A missing bundle or key leaves code empty, and fetchAccessToken turns that into an
            // error toast and dismiss.
            code = args.getString("Code", "");
        }
        // Starts the request chain as soon as the view exists; nothing else in the dialog starts
        // it.
        fetchAccessToken(code);
    }

    /**
     * Last step of the chain, reached from fetchUserInfo's success. If a login is already running,
     * it returns with no toast or dismiss and leaves closing the dialog to the request already in
     * flight.
     */
    public final void submitWxLogin(WXUserInfoResult wxUserInfoResult) {
        if (loggingIn) return;
        if (wxUserInfoResult != null && wxUserInfoResult.isSuccess()) {
            loggingIn = true;

            // Values are put in as the getters return them, so a null getter result becomes a null
            // map value.
            Map<String, String> params = new HashMap<>();
            params.put("openid", wxUserInfoResult.getOpenId());
            params.put("unionid", wxUserInfoResult.getUnionId());
            params.put("nickname", wxUserInfoResult.getNickName());
            params.put("headimgurl", wxUserInfoResult.getHeadImgUrl());
            params.put("sex", wxUserInfoResult.getSex());
            params.put("country", wxUserInfoResult.getCountry());
            params.put("province", wxUserInfoResult.getProvince());
            params.put("city", wxUserInfoResult.getCity());

            request
                    (
                            AppCBSApi.class,
                            "wxLogin",
                            params,
                            new ResponseCallback<WXLoginResult>() {
                                @Override
                                public void onNoNetwork(ApiCall<WXLoginResult> call) {
                                    // When no network is available the dialog_text_m2 message is
                                    // shown; other failures use dialog_text_m6.
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m2));
                                    }
                                    dismiss();
                                }

                                @Override
                                public void onRequest(ApiCall<WXLoginResult> call) {
                                }

                                @Override
                                public void onResponse(ApiCall<WXLoginResult> call, WXLoginResult result) {
                                    // On a successful result, isLogin chooses between finishing
                                    // login with the returned token and opening the phone-binding
                                    // page.
                                    if (result != null && result.isSuccess()) {
                                        if (result.isLogin()) {
                                            YLHuanzheApplication.onLoginSuccess(result.getToken());
                                            Activity activity = getActivity();
                                            // Navigation happens only for a nonempty return URL
                                            // with a BaseActivity host; otherwise the dialog just
                                            // closes after login. The checks run in order, so a
                                            // URL containing both paths selects the Doctor tab,
                                            // and any other URL opens as a web page.
                                            String returnUrl = SP.getInstance().getLoginReturnUrl();
                                            if (!TextUtils.isEmpty(returnUrl) && activity instanceof BaseActivity) {
                                                if (returnUrl.contains("/customer/doctor")) {
                                                    Intent intent = new Intent(activity, MainActivity.class);
                                                    intent.putExtra("SelectTabTip", "Doctor");
                                                    activity.startActivity(intent);
                                                } else if (returnUrl.contains("/customer/index")) {
                                                    Intent intent = new Intent(activity, MainActivity.class);
                                                    intent.putExtra("SelectTabTip", "UC");
                                                    activity.startActivity(intent);
                                                } else {
                                                    HuanzheSimpleWebFragment.startWebPage((BaseActivity) activity, returnUrl);
                                                }
                                            }
                                        } else {
                                            FragmentActivity activity = getActivity();
                                            if (activity instanceof BaseActivity) {
                                                // The result's url is appended to the base URL as it
                                                // is, with no separator added.
                                                String url = LoginConstants.getBaseUrl() + result.getUrl();
                                                UCBindPhoneFragment.startWebPage((BaseActivity) activity, url);
                                                sendEvent("LoginBindPhone", null);
                                            }
                                        }
                                    } else {
                                        FragmentActivity activity = getActivity();
                                        if (activity instanceof BaseActivity) {
                                            ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
                                        }
                                    }
                                    // Every response path ends here, and dismiss also clears
                                    // loggingIn.
                                    dismiss();
                                }

                                @Override
                                public void onWaiting(ApiCall<WXLoginResult> call) {
                                    // Waiting is handled like onRequest, which does nothing.
                                    onRequest(call);
                                }

                                @Override
                                public void onFailure(ApiCall<WXLoginResult> call, Throwable t) {
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
                                    }
                                    dismiss();
                                }
                            }
                    );

            return;
        }
        // Reached when the profile result is null or unsuccessful.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
        }
        dismiss();
    }

    /**
     * First step of the chain. An empty code fails at once without a request. A successful
     * response passes the open id and access token straight to fetchUserInfo, and every other
     * outcome shows a toast and dismisses.
     */
    public final void fetchAccessToken(String code) {
        if (TextUtils.isEmpty(code)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
            }
            dismiss();
            return;
        }
        // The parameters carry the names of WeChat's OAuth API (appid, secret, grant_type, code).
        request
                (
                        AppCBSApi.class,
                        "getWXAccessToken",
                        wxParams(
                                "appid", "YOUR_WX_APP_ID",
                                "secret", "YOUR_WX_APP_SECRET",
                                "grant_type", "authorization_code",
                                "code", code
                        ),
                        new ResponseCallback<WXAccessTokenResult>() {
                            @Override
                            public void onNoNetwork(ApiCall<WXAccessTokenResult> call) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m2));
                                }
                                dismiss();
                            }

                            @Override
                            public void onRequest(ApiCall<WXAccessTokenResult> call) {
                            }

                            @Override
                            public void onResponse(ApiCall<WXAccessTokenResult> call, WXAccessTokenResult result) {
                                if (result != null && result.isSuccess()) {
                                    // No dismiss here, so the dialog stays up while the next
                                    // request runs.
                                    fetchUserInfo(result.getOpenId(), result.getAccessToken());
                                } else {
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
                                    }
                                    dismiss();
                                }
                            }

                            @Override
                            public void onWaiting(ApiCall<WXAccessTokenResult> call) {
                            }

                            @Override
                            public void onFailure(ApiCall<WXAccessTokenResult> call, Throwable t) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
                                }
                                dismiss();
                            }
                        }
                );
    }

    /**
     * Second step: both values must be nonempty, or it fails without a request. A successful
     * profile goes to submitWxLogin, which checks success again.
     */
    public final void fetchUserInfo(String openId, String accessToken) {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
            }
            dismiss();
            return;
        }
        request
                (
                        AppCBSApi.class,
                        "getWXUserInfo",
                        wxParams(
                                "openid", openId,
                                "access_token", accessToken
                        ),
                        new ResponseCallback<WXUserInfoResult>() {
                            @Override
                            public void onNoNetwork(ApiCall<WXUserInfoResult> call) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m2));
                                }
                                dismiss();
                            }

                            @Override
                            public void onRequest(ApiCall<WXUserInfoResult> call) {
                            }

                            @Override
                            public void onResponse(ApiCall<WXUserInfoResult> call, WXUserInfoResult result) {
                                if (result != null && result.isSuccess()) {
                                    submitWxLogin(result);
                                } else {
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
                                    }
                                    dismiss();
                                }
                            }

                            @Override
                            public void onWaiting(ApiCall<WXUserInfoResult> call) {
                            }

                            @Override
                            public void onFailure(ApiCall<WXUserInfoResult> call, Throwable t) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).toast(getResString(R.string.dialog_text_m6));
                                }
                                dismiss();
                            }
                        }
                );
    }

    /** The request parameters from alternating names and values. */
    private static Map<String, String> wxParams(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        // Reads the arguments two at a time. A trailing unpaired name is ignored and a repeated
        // name keeps its last value, so ("a", "1", "b") gives {a=1}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
