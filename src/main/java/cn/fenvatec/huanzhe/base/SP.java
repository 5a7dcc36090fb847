package cn.fenvatec.huanzhe.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.uc.LoginPwdActivity;
import cn.fenvatec.huanzhe.uc.UCHelpContentFragment;
import cn.fenvatec.huanzhe.wxapi.WXEntryActivity;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.ActivityBinding;
import unnamed.ApiCall;
import unnamed.LoginConstants;
import unnamed.ResponseCallback;

/**
 * The app's stored state (SharedPreferences "huanzhe_sp"): the session (token and customer salt),
 * the cookies handed to web pages, and the server environment. Also the shared actions around
 * them: login, WeChat mini programs, customer service, version check, message tip.
 */
public class SP {
    public static final String PREFS = "huanzhe_sp";
    public static final String APP_VERSION = "1.1.75";
    public static final String SERVICE_PHONE = "4000000000";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_SALT = "customer_salt";
    private static final String KEY_URL_TYPE = "url_type";
    private static final String COOKIE_PREFIX = "cookie_";

    private static final SP INSTANCE = new SP();

    private SP() {
    }

    public static SP getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- session ----

    public String getToken() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /** The session's credential for features that need a login; empty when logged out. */
    public String getAuthInfo() {
        return getToken();
    }

    /** A random value of the session that web pages get as customersalt; empty when logged out. */
    public String getCustomerSalt() {
        return prefs().getString(KEY_SALT, "");
    }

    /** Stores a new session: the token and a fresh customer salt. */
    public void saveLogin(String token) {
        prefs().edit().putString(KEY_TOKEN, token).putString(KEY_SALT, UUID.randomUUID().toString().replace("-", "")).apply();
    }

    /** Forgets the session and the cookies kept with it. */
    public void clearLogin() {
        SharedPreferences.Editor editor = prefs().edit().remove(KEY_TOKEN).remove(KEY_SALT);
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(COOKIE_PREFIX)) editor.remove(key);
        }
        editor.apply();
    }

    // ---- cookies for the web pages ----

    /** Keeps a cookie and sets it on the server's domain in the WebView cookie store. */
    public void setCookie2(String name, String value) {
        prefs().edit().putString(COOKIE_PREFIX + name, value).apply();
        CookieManager.getInstance().setCookie(LoginConstants.getBaseUrl(), name + "=" + Uri.encode(value) + "; path=/");
    }

    /** Where the login should lead back to, as last set by a login page; empty if none. */
    public String getLoginReturnUrl() {
        return prefs().getString(COOKIE_PREFIX + "login_return_url", "");
    }

    /** Puts the session (token, customersalt) and the kept cookies into the WebView cookie store. */
    public void syncLoginCookie() {
        CookieManager cookies = CookieManager.getInstance();
        String url = LoginConstants.getBaseUrl();
        cookies.setCookie(url, "token=" + getToken() + "; path=/");
        cookies.setCookie(url, "customersalt=" + getCustomerSalt() + "; path=/");
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(COOKIE_PREFIX)) {
                cookies.setCookie(url, entry.getKey().substring(COOKIE_PREFIX.length()) + "=" + Uri.encode(String.valueOf(entry.getValue())) + "; path=/");
            }
        }
        cookies.flush();
    }

    // ---- environment ----

    /** "develop", "test", "sandbox" or "release" (the default). */
    public String getUrlType() {
        return prefs().getString(KEY_URL_TYPE, "release");
    }

    public void switchToDevelop() {
        switchUrlType("develop");
    }

    public void switchToTest() {
        switchUrlType("test");
    }

    public void switchToSandbox() {
        switchUrlType("sandbox");
    }

    public void switchToRelease() {
        switchUrlType("release");
    }

    /** A session belongs to one server, so a real switch also ends it. Written at once, as a restart follows. */
    private void switchUrlType(String type) {
        if (type.equals(getUrlType())) return;
        clearLogin();
        prefs().edit().putString(KEY_URL_TYPE, type).commit();
    }

    // ---- login ----

    /**
     * Opens the phone login. A non-empty url is where the login leads afterwards; it is also kept
     * as login_return_url for the WeChat login.
     */
    public void startLogin(Context context, String url) {
        if (!TextUtils.isEmpty(url)) setCookie2("login_return_url", url);
        Intent intent = new Intent(BaseApplication.getAppContext(), LoginPwdActivity.class);
        intent.putExtra("url", url == null ? "" : url);
        BaseApplication.startFrom(context, intent);
    }

    /** The phone login is done: forgets the return url and tells the login pages (LoginFinish). */
    public void quitLoginPage2() {
        prefs().edit().remove(COOKIE_PREFIX + "login_return_url").apply();
        BaseApplication.getInstance().sendEvent("LoginFinish", null);
    }

    // ---- shared actions ----

    /** Opens a WeChat mini program; see WXEntryActivity.launchMiniProgram for the bundle. */
    public void openMiniProgram(Bundle bundle) {
        if (WXEntryActivity.api == null) WXEntryActivity.registerWXApi(BaseApplication.getInstance());
        WXEntryActivity.launchMiniProgram(bundle);
    }

    /** Opens the customer service panel, whose call action dials the service number. */
    public void callPhone(BaseFragment<ActivityBinding> fragment) {
        openCustomerService(fragment);
    }

    /** Opens the dialer with the customer service number. */
    private static void dial(BaseFragment<ActivityBinding> fragment) {
        BaseApplication.startFrom(fragment.getActivity(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
    }

    /**
     * Shows the customer service panel over the fragment's page: call dials the service number,
     * message opens the message page (after a login if needed).
     */
    public void openCustomerService(final BaseFragment<ActivityBinding> fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof BaseActivity)) return;
        UCHelpContentFragment panel = new UCHelpContentFragment();
        panel.setOnActionClickListener(new UCHelpContentFragment.OnActionClickListener() {
            @Override
            public void onCall() {
                dial(fragment);
            }

            @Override
            public void onMessage() {
                if (isLoggedIn()) HuanzheSimpleWebFragment.startWebFragment(fragment, LoginConstants.MESSAGE_URL);
                else startLogin(fragment.getActivity(), LoginConstants.MESSAGE_URL);
            }
        });
        ((BaseActivity<?>) activity).showPushDialog(panel);
    }

    /** Asks the server for the newest version; a newer one is opened for download. */
    public void checkVersionFromFragment(final BaseFragment<ActivityBinding> fragment) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("version", APP_VERSION);
        fragment.request(AppCBSApi.class, "checkVersion", params, true, new ResponseCallback<VersionResult>() {
            @Override
            public void onResponse(ApiCall<VersionResult> call, VersionResult result) {
                if (result == null) {
                    fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                } else if (!result.isSuccess()) {
                    fragment.toast(result.getMsg());
                } else if (compareVersions(result.getVersion(), APP_VERSION) > 0) {
                    fragment.toast("发现新版本 " + result.getVersion());
                    if (!TextUtils.isEmpty(result.getUrl()) && fragment.getActivity() != null) {
                        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
                    }
                } else {
                    fragment.toast("已是最新版本");
                }
            }

            @Override
            public void onFailure(ApiCall<VersionResult> call, Throwable t) {
                fragment.toast(fragment.getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<VersionResult> call) {
                fragment.toast(fragment.getResString(R.string.dialog_text_m2));
            }
        });
    }

    /** Compares dotted versions number by number: "1.2.10" is above "1.2.9". */
    public static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? parseInt(pa[i]) : 0;
            int nb = i < pb.length ? parseInt(pb[i]) : 0;
            if (na != nb) return Integer.compare(na, nb);
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sends RefreshMsgTip with UCMsgShow: whether the user has unread messages. Logged out there
     * are none and the server is not asked.
     */
    public void requestMsgTipFromFragment(final BaseFragment<ActivityBinding> fragment) {
        if (!isLoggedIn()) {
            sendMsgTip(false);
            return;
        }
        fragment.request(AppCBSApi.class, "getMsgTip", new HashMap<String, String>(), new ResponseCallback<MsgTipResult>() {
            @Override
            public void onResponse(ApiCall<MsgTipResult> call, MsgTipResult result) {
                if (result != null && result.isSuccess()) sendMsgTip(result.getUnread() > 0);
            }
        });
    }

    private static void sendMsgTip(boolean show) {
        Bundle data = new Bundle();
        data.putBoolean("UCMsgShow", show);
        BaseApplication.getInstance().sendEvent("RefreshMsgTip", data);
    }

    /** Reply of checkVersion: data {version, url}. */
    public static class VersionResult extends YLResult {
        private Data data;

        public static class Data {
            private String version;
            private String url;
        }

        public String getVersion() {
            return data == null ? null : data.version;
        }

        public String getUrl() {
            return data == null ? null : data.url;
        }
    }

    /** Reply of getMsgTip: data {unread}. */
    public static class MsgTipResult extends YLResult {
        private Data data;

        public static class Data {
            private int unread;
        }

        public int getUnread() {
            return data == null ? 0 : data.unread;
        }
    }
}
