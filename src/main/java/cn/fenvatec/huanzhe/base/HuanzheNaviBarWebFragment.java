/*
 * Web page fragment that keeps a toolbar at the top. It is started from another fragment with only
 * a load url, so CheckLogin reads as false and no customersalt is appended. It reuses UrlWebClient
 * for url rewriting and HTTP error handling, uses CommonWebChromeClient in place of
 * DefaultWebClient, and leaves the status bar untouched.
 */
package cn.fenvatec.huanzhe.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.common.CommonWebChromeClient;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityBinding;
import unnamed.BaseWebChromeClient;
import unnamed.BaseWebViewClient;

public class HuanzheNaviBarWebFragment extends HuanzheSimpleWebFragment {
    public static void startWebFragment(BaseFragment<ActivityBinding> fragment, String url) {
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            fragment.startFragment(HuanzheNaviBarWebFragment.class, args);
        }
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        // The parent hides the toolbar, so the toolbar is shown again only after super has run.
        super.onViewReady(rootView, savedInstanceState);
        showToolbar();
        setToolbarType(BaseActivity.ToolbarType.TOP);
        setToolbarDividerVisible(false);
    }

    @Override
    public BaseWebViewClient createWebViewClient() {
        return new HuanzheSimpleWebFragment.UrlWebClient((BaseActivity) getActivity(), this);
    }

    @Override
    public BaseWebChromeClient createWebChromeClient() {
        return chromeClient = new CommonWebChromeClient((BaseActivity) getActivity());
    }

    @Override
    public void updateStatusBar(boolean isInit, String url) {
        // Do nothing.
    }
}
