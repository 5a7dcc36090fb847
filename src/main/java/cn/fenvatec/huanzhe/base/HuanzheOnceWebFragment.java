/*
 * One-off web page fragment whose toolbar is chosen by the HasNaviBar argument. Leaving it, by a
 * back press or by finishWithData, sends FinishHuanzheOnceWebFragment, and any instance that
 * receives that event finishes itself.
 */
package cn.fenvatec.huanzhe.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityBinding;

public class HuanzheOnceWebFragment extends HuanzheSimpleWebFragment {
    public static void launchWebPageFromFragment(BaseFragment<ActivityBinding> fragment, String url, boolean hasNaviBar) {
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            args.putBoolean("HasNaviBar", hasNaviBar);
            fragment.startFragment(HuanzheOnceWebFragment.class, args);
        }
    }

    @Override
    public void onReceiveEvent(String action, Bundle data) {
        super.onReceiveEvent(action, data);
        if ("FinishHuanzheOnceWebFragment".equals(action)) {
            super.finish();
        }
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        boolean hasNaviBar = false;
        Bundle args = getArguments();
        if (args != null) {
            hasNaviBar = args.getBoolean("HasNaviBar", false);
        }
        // Runs after the parent has hidden the toolbar, so a page opened with HasNaviBar true
        // shows the toolbar again at the top.
        if (hasNaviBar) {
            showToolbar();
            setToolbarType(BaseActivity.ToolbarType.TOP);
            setToolbarDividerVisible(false);
        }
    }

    @Override
    public void finishWithData(Bundle args) {
        sendEvent("FinishHuanzheOnceWebFragment", null);
        super.finishWithData(args);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after sending the event; in UrlWebClient.onPageFinished a false result
        // makes the page call finish().
        sendEvent("FinishHuanzheOnceWebFragment", null);
        return false;
    }
}
