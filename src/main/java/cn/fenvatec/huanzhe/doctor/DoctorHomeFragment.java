/*
 * Shows the doctor home page in a web view, reloading it on login, logoff or refresh events and on
 * view creation when already logged in. Its url handler keeps login and doctor pages in this
 * WebView and opens any other url in a new web fragment, carrying the request headers along. Each
 * load gets a __time__ parameter unless one is already present.
 */
package cn.fenvatec.huanzhe.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.bridge.BaseWebFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.LoginConstants;
import unnamed.BaseWebViewClient;

/**
 * 医生首页
 */
public class DoctorHomeFragment extends HuanzheSimpleWebFragment {
    /**
     * Every reload path in this class loads this url.
     */
    public static final String HOME_URL = LoginConstants.DOCTOR_HOME_URL;

    @Override
    public void onReceiveEvent(String type, Bundle extras) {
        super.onReceiveEvent(type, extras);
        // Any one of these three events reloads the home url; other events go only to the
        // superclass.
        if ("LoginSuccess".equals(type) || "LogoffSuccess".equals(type) || "RefreshDoctorHomePage".equals(type)) {
            loadUrl(HOME_URL);
        }
    }

    /**
     * Empty override. Login changes reach this page through onReceiveEvent instead.
     */
    @Override
    public void onLoginFinish(String message, Bundle extras) {
    }

    @Override
    public BaseWebViewClient createWebViewClient() {
        // The host activity is cast to BaseActivity, so the page must be hosted by one.
        return new DoctorUrlHandler((BaseActivity) getActivity(), this);
    }

    public static class DoctorUrlHandler extends HuanzheSimpleWebFragment.UrlWebClient {
        public DoctorUrlHandler(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public boolean handleUrlDefault(WebView view, String url, Map<String, String> headers) {
            // Login and doctor pages stay in this WebView. Any other url opens in a new web
            // fragment while the owning fragment is still alive. Otherwise default loading is
            // left to proceed.
            if (!TextUtils.isEmpty(url) && url.contains("/customer/login")) return false;
            if (!TextUtils.isEmpty(url) && url.contains("/customer/doctor")) return false;
            SoftReference<SimpleWebFragment> ref = fragmentRef;
            // The fragment is held by a soft reference and may be gone; then the url is left to
            // default loading.
            BaseFragment<?> fragment = ref == null ? null : ref.get();
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putString("BaseWebFragment.LoadUrl", url);
                List<String> headerList = BaseWebFragment.toHeaderList(headers);
                // Headers are passed only when there are some, copied into an ArrayList for the
                // Bundle.
                if (headerList != null && headerList.size() > 0)
                    args.putStringArrayList("BaseWebFragment.ExtraHeaders", new ArrayList<>(headerList));
                fragment.startFragment(HuanzheSimpleWebFragment.class, args);
                // Returning true tells the client the url was handled, so this WebView does not
                // load it.
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing on status bar updates for this page.
     */
    @Override
    public void updateStatusBar(boolean isInit, String url) {
    }

    /**
     * If the superclass result has no __time__= yet, the current time in milliseconds is added as
     * __time__; a url that already has one is returned unchanged.
     */
    @Override
    public String appendTimeParam(String url) {
        url = super.appendTimeParam(url);
        if (!url.contains("__time__=")) {
            return appendUrlParam(url, "__time__", String.valueOf(System.currentTimeMillis()));
        }
        return url;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // Before login nothing is loaded here; the LoginSuccess event loads the page later.
        if (SP.getInstance().isLoggedIn()) {
            loadUrl(HOME_URL);
        }
    }
}
