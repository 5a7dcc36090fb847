package com.dalritec.core.bridge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalritec.core.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.fenvatec.huanzhe.R;
import unnamed.ActivityBinding;

/**
 * A page that shows a WebView. Its arguments: "BaseWebFragment.LoadUrl", the url loaded when the
 * view is made, and "BaseWebFragment.ExtraHeaders", request headers as "Name: value" lines (see
 * {@link #toHeaderList}) sent with every load of this page. A thin progress bar
 * (R.id.loading_progress) runs along the top while a page loads. Back goes back in the page's
 * history first.
 */
public class BaseWebFragment extends BaseFragment<ActivityBinding> {
    protected static final String ARG_LOAD_URL = "BaseWebFragment.LoadUrl";
    private static final String ARG_EXTRA_HEADERS = "BaseWebFragment.ExtraHeaders";

    protected WebView webView;
    private ProgressBar progressBar;
    private final Map<String, String> extraHeaders = new HashMap<>();

    /** The headers as "Name: value" lines, the form of the ExtraHeaders argument; null for null. */
    public static List<String> toHeaderList(Map<String, String> headers) {
        if (headers == null) return null;
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            list.add(header.getKey() + ": " + header.getValue());
        }
        return list;
    }

    private static Map<String, String> toHeaderMap(List<String> list) {
        Map<String, String> headers = new HashMap<>();
        if (list == null) return headers;
        for (String line : list) {
            int colon = line == null ? -1 : line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.loading_progress);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(3), Gravity.TOP));
        return root;
    }

    /** Loads the LoadUrl argument (when there is one), then calls onViewReady. */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String url = null;
        if (args != null) {
            url = args.getString(ARG_LOAD_URL);
            extraHeaders.putAll(toHeaderMap(args.getStringArrayList(ARG_EXTRA_HEADERS)));
        }
        if (!TextUtils.isEmpty(url)) loadUrl(url);
        onViewReady(view, savedInstanceState);
    }

    /** Hook: the page's view is set up and its first url is loading. */
    public void onViewReady(View rootView, Bundle savedInstanceState) {
    }

    /** Loads the url, after processLoadUrl, with the page's extra headers. */
    public void loadUrl(String url) {
        if (webView == null) return;
        url = processLoadUrl(url);
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url, extraHeaders);
    }

    /** Hook: the url as it is to be loaded. */
    public String processLoadUrl(String url) {
        return url;
    }

    /** The page's loading progress, from 0 to 1 (reported by the chrome client). */
    public void onPageProgressChanged(String url, float progress) {
        if (progressBar == null) return;
        progressBar.setProgress((int) (progress * 100));
        progressBar.setVisibility(progress < 1f ? View.VISIBLE : View.GONE);
    }

    /** Goes back in the page's history when it can. */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Same as finishWithResult. */
    public void finishWithData(Bundle data) {
        finishWithResult(data);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
