package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.bridge.BaseWebFragment;

import java.lang.ref.SoftReference;

/**
 * The framework's browser-side client: reports the page's loading progress to the web fragment
 * that shows the page (see {@link BaseWebFragment#onPageProgressChanged}).
 */
public class BaseWebChromeClient extends WebChromeClient {
    public final SoftReference<BaseActivity> activityRef;
    public SoftReference<BaseWebFragment> fragmentRef;

    public BaseWebChromeClient(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    /** Called by the web fragment that installs this client. */
    public void bindFragment(BaseWebFragment fragment) {
        fragmentRef = new SoftReference<>(fragment);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        BaseWebFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment != null) fragment.onPageProgressChanged(view.getUrl(), newProgress / 100f);
    }
}
