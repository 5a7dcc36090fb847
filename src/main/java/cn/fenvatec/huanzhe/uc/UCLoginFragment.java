/*
 * Opens a login web page inside the app's simple web fragment and turns login events into how the
 * page closes. The static starter passes the URL through the fragment arguments. When the content
 * view is created, the returnurl query parameter of that URL is saved through SP before the base
 * class continues. An incoming LoginSuccess closes the page, and LoginBindPhone closes it with a
 * result whose Type is that key. Closing through finishWithResult without that Type, or a back
 * press the base class does not consume, broadcasts LoginFinish.
 */
package cn.fenvatec.huanzhe.uc;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityBinding;
import unnamed.BaseWebViewClient;

public class UCLoginFragment extends HuanzheSimpleWebFragment {

    public static void startWebFragment(BaseFragment<ActivityBinding> baseFragment, String loadUrl) {
        // Does nothing for a null caller or an empty URL, so no fragment is started without a page
        // to load.
        if (baseFragment == null || TextUtils.isEmpty(loadUrl)) return;
        Bundle data = new Bundle();
        data.putString("BaseWebFragment.LoadUrl", loadUrl);
        baseFragment.startFragment(UCLoginFragment.class, data);
        Activity activity = baseFragment.getActivity();
        if (activity != null) {
            // Passing 0 for both animations turns off the enter and exit animations of the pending
            // activity transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public BaseWebViewClient createWebViewClient() {
        return new LoginPresenter((BaseActivity) getActivity(), this);
    }

    @Override
    public void updateStatusBar(boolean isInit, String url) {
    }

    @Override
    public void onContentViewCreated(View root, Bundle saved) {
        Bundle data = getArguments();
        String loadUrl = null;
        if (data != null) {
            // Missing arguments leave loadUrl null, and a missing key gives an empty string; both
            // skip the parsing below.
            loadUrl = data.getString("BaseWebFragment.LoadUrl", "");
        }
        if (!TextUtils.isEmpty(loadUrl)) {
            Uri uri = Uri.parse(loadUrl);
            String returnUrl = uri.getQueryParameter("returnurl");
            if (!TextUtils.isEmpty(returnUrl)) {
                // This runs before the super call, so the return URL is stored before the base
                // class handles the view.
                SP.getInstance().setCookie2("login_return_url", returnUrl);
            }
        }
        super.onContentViewCreated(root, saved);
    }

    @Override
    public void onReceiveEvent(String key, Bundle data) {
        super.onReceiveEvent(key, data);
        if ("LoginSuccess".equals(key)) {
            finish();
        } else if ("LoginBindPhone".equals(key)) {
            Bundle result = new Bundle();
            result.putString("Type", key);
            finishWithResult(result);
        }
    }

    @Override
    public void finishWithResult(Bundle data) {
        // A result typed LoginBindPhone, which only onReceiveEvent builds, skips the LoginFinish
        // broadcast; a null bundle or any other Type still sends it.
        if (data == null || !"LoginBindPhone".equals(data.getString("Type", ""))) {
            sendEvent("LoginFinish", null);
        }
        super.finishWithResult(data);
    }

    @Override
    public boolean onBackPressed() {
        boolean consumed = super.onBackPressed();
        if (!consumed) sendEvent("LoginFinish", null);
        return consumed;
    }

    public static class LoginPresenter extends SimpleWebFragment.SimpleWebViewClient {

        public LoginPresenter(BaseActivity baseActivity, SimpleWebFragment fragment) {
            super(baseActivity, fragment);
        }
    }
}
