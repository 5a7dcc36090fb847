package cn.fenvatec.common;

import android.text.TextUtils;
import android.webkit.WebView;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseWebChromeClient;

/**
 * Chrome client that shows the page's title in the toolbar of the page's activity.
 */
public class CommonWebChromeClient extends BaseWebChromeClient {

    public CommonWebChromeClient(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BaseActivity act = activityRef.get();
        if (act != null) updateTitle(view, act, title);
    }

    /**
     * Puts the title into act's toolbar. An empty title, or one that is only the page's url (what
     * a page without a title reports), leaves the toolbar as it is.
     */
    public void updateTitle(WebView view, BaseActivity act, String title) {
        if (TextUtils.isEmpty(title) || title.equals(view.getUrl())) return;
        act.setToolbarTitle(title);
    }
}
