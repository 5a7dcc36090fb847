/*
 * Hosts a shop page in a plain WebView with JavaScript, storage and zoom enabled, loading one
 * fixed https url when the view is created. The WebView is paused and resumed with the fragment
 * and destroyed with it. Http and https links load inside the page; other schemes go to the
 * system.
 */
package cn.fenvatec.huanzhe.doctor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment;

public class ShopHomeFragment extends HuanzheBaseFragment {

    /**
     * Set in onContentViewCreated; onPause, onResume and onDestroy use it without a null check, so
     * they rely on the view having been created.
     */
    public WebView webView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_fragment_layout, container, false);
    }

    @Override
    public void onPause(Bundle parameters) {
        super.onPause(parameters);

        // pauseTimers acts on every WebView in the process, not only this one; resumeTimers in
        // onResume undoes it.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume(Bundle parameters) {
        super.onResume(parameters);

        webView.resumeTimers();
        webView.onResume();
    }

    // Non-http(s) links are handed to the system
    private class WebViewClient extends android.webkit.WebViewClient {
        /**
         * The class shadows the platform WebViewClient name; the instance set in
         * onContentViewCreated is this one.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Plain web links stay in the WebView. Anything else, e.g. tel: or a custom scheme,
            // goes to the system as ACTION_VIEW; a link that no app handles is dropped.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    ShopHomeFragment.this.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        webView = (WebView) findView(R.id.web_view);
        // Draws the WebView on a hardware layer, with scrollbars overlaying the content inside its
        // padding.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Drops these named JavaScript interfaces so page scripts cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setLightTouchEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setNeedInitialFocus(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Wide viewport with overview mode fits the page width to the screen.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            settings.setDisplayZoomControls(false);
        }

        webView.setWebViewClient(new WebViewClient());
        String url = "https://shop.example/v2/feature/demo";
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base fragment's own teardown runs.
        webView.destroy();

        super.onDestroy();
    }
}
