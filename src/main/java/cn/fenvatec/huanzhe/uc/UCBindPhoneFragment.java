/*
 * Web page fragment whose client watches for URLs containing /customer/login. On a match it opens
 * UCLoginFragment with the same URL and forwarded headers, then finishes itself with Type
 * "ToLogin". finishWithResult reads that marker to decide whether to send "LoginFinish", and
 * onBackPressed sends it whenever the base class lets the back press through. A "LoginSuccess"
 * event reloads the page, and the status bar and WeChat-auth hooks are overridden to do nothing.
 */
package cn.fenvatec.huanzhe.uc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.bridge.BaseWebFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ActivityBinding;
import unnamed.BaseWebViewClient;

/**
 * Web page that hands any login URL it meets to UCLoginFragment. It emits "LoginFinish" when it is
 * left other than as a login hand-off.
 */
public class UCBindPhoneFragment extends HuanzheSimpleWebFragment {

    /**
     * Opens this fragment on the given URL; it does nothing when activity is null or url is empty.
     */
    public static void startWebPage(BaseActivity<ActivityBinding> activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            activity.startFragment(UCBindPhoneFragment.class, args);
        }
    }

    /**
     * Installed by createWebViewClient; the matching URL is passed on unchanged, so the login page
     * loads exactly what this page was about to load.
     */
    public static class LoginRedirectClient extends UrlWebClient {
        public LoginRedirectClient(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity, fragment);
        }
        @Override
        public boolean handleUrlDefault(WebView view, String url, Map<String, String> headers) {
            if (!TextUtils.isEmpty(url) && url.contains("/customer/login")) {
                // The fragment is held softly and may already be gone; in that case the login URL
                // falls through to the default handling below.
                SoftReference<SimpleWebFragment> fragmentRef = this.fragmentRef;
                SimpleWebFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                if (fragment != null) {
                    Bundle args = new Bundle();
                    args.putString("BaseWebFragment.LoadUrl", url);
                    // Headers go into the arguments only when at least one exists, so the login
                    // page repeats the same request headers.
                    List<String> headerList = BaseWebFragment.toHeaderList(headers);
                    if (headerList != null && headerList.size() > 0) {
                        args.putStringArrayList("BaseWebFragment.ExtraHeaders", new ArrayList<>(headerList));
                    }
                    fragment.startFragment(UCLoginFragment.class, args);
                    Bundle bundle = new Bundle();
                    // Type "ToLogin" keeps finishWithResult from sending "LoginFinish" during the hand-off.
                    bundle.putString("Type", "ToLogin");
                    fragment.finishWithResult(bundle);
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        // Zero for both animations removes the switch animation, so the swap to
                        // the login page looks like one step.
                        activity.overridePendingTransition(0, 0);
                    }
                    // Returning true marks the URL as handled here, so the default path below is
                    // skipped.
                    return true;
                }
            }
            // Non-login URLs, empty URLs and the case with no fragment all take the base client's
            // handling.
            return super.handleUrlDefault(view, url, headers);
        }
    }

    @Override
    public BaseWebViewClient createWebViewClient() {
        // Ties the redirect client to this fragment's activity and to this fragment through the
        // client's soft reference.
        return new LoginRedirectClient((BaseActivity) getActivity(), this);
    }

    @Override
    public void updateStatusBar(boolean isInit, String url) {
        // Disable this Func.
    }

    @Override
    public void onReceiveEvent(String action, Bundle data) {
        super.onReceiveEvent(action, data);
        if ("LoginSuccess".equals(action)) {
            // After a login elsewhere the page reloads, so it shows the logged-in state.
            reloadPage();

        }
    }

    @Override
    public void onWxAuthSuccess(Bundle args) {
        // Disable this Func.
    }

    @Override
    public void finishWithResult(Bundle bundle) {
        // A null bundle or any Type other than "ToLogin" counts as a normal exit and sends
        // "LoginFinish" before finishing.
        if (bundle == null || !"ToLogin".equals(bundle.getString("Type", ""))) {
            sendEvent("LoginFinish", null);
        }
        super.finishWithResult(bundle);
    }

    @Override
    public boolean onBackPressed() {
        boolean backPressed = super.onBackPressed();
        // "LoginFinish" goes out only when the base class did not consume the back press; a
        // consumed press sends nothing.
        if (!backPressed) {
            sendEvent("LoginFinish", null);
        }
        return backPressed;
    }

}
