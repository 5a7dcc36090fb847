package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalritec.core.base.BaseActivity;

import java.util.Map;

/**
 * The framework's page client: hands every navigation of the page, with its request headers, to
 * {@link #overrideUrlLoading}, which subclasses override to open pages of their own.
 */
public class BaseWebViewClient extends WebViewClient {
    public BaseWebViewClient(BaseActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return overrideUrlLoading(view, request.getUrl().toString(), request.getRequestHeaders());
    }

    /**
     * Returns true when the navigation to url was taken care of here, false to let the WebView
     * load it. The default lets it load.
     */
    public boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
        return false;
    }
}
