package cn.fenvatec.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.bridge.BaseWebFragment;

import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActivityBinding;
import unnamed.BaseWebChromeClient;
import unnamed.BaseWebViewClient;
import unnamed.JsBridge;

/**
 * The app's web page: a BaseWebFragment with its page client (createWebViewClient), its chrome
 * client (createWebChromeClient), a JsBridge through which the page calls the handlers registered
 * with registerJsHandler, and its own name added to the user agent (getUserAgentName).
 */
public class SimpleWebFragment extends BaseWebFragment {
    private static final String TIME_PARAM = "__time__";
    private static final Pattern TIME_PATTERN = Pattern.compile("([?&]" + TIME_PARAM + "=)[^&#]*");

    private final JsBridge jsBridge = new JsBridge();
    public BaseWebChromeClient chromeClient;

    /** Opens the url in a page of its own. Does nothing for a null fragment or an empty url. */
    public static void startWebFragment(BaseFragment<ActivityBinding> fragment, String url) {
        if (fragment == null || TextUtils.isEmpty(url)) return;
        Bundle args = new Bundle();
        args.putString(ARG_LOAD_URL, url);
        fragment.startFragment(SimpleWebFragment.class, args);
    }

    /**
     * The url with key=value added to its query (the value encoded), before any #fragment; "?"
     * starts the query when the url has none, "&" joins it otherwise. For example
     * ("a?x=1#top", "k", "v") gives "a?x=1&k=v#top".
     */
    public static String appendUrlParam(String url, String key, String value) {
        if (url == null) return null;
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String separator = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + separator + key + "=" + Uri.encode(value == null ? "" : value) + fragment;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    /** Lets the page call handler by name (see JsBridge). */
    public void registerJsHandler(String name, JsBridge.Handler handler) {
        jsBridge.register(name, handler);
    }

    /** Hook: the page client; the default only reports to this fragment. */
    public BaseWebViewClient createWebViewClient() {
        return new SimpleWebViewClient((BaseActivity<?>) getActivity(), this);
    }

    /** Hook: the chrome client; the default reports the loading progress. */
    public BaseWebChromeClient createWebChromeClient() {
        return new BaseWebChromeClient((BaseActivity<?>) getActivity());
    }

    /** Hook: the name added to the WebView's user agent; none by default. */
    public String getUserAgentName() {
        return null;
    }

    /** Installs the clients, the JsBridge and the user agent before the first url loads. */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        webView.setWebViewClient(createWebViewClient());
        chromeClient = createWebChromeClient();
        chromeClient.bindFragment(this);
        webView.setWebChromeClient(chromeClient);
        jsBridge.attach(webView);
        String name = getUserAgentName();
        if (!TextUtils.isEmpty(name)) {
            WebSettings settings = webView.getSettings();
            settings.setUserAgentString(settings.getUserAgentString() + " " + name);
        }
        super.onContentViewCreated(view, savedInstanceState);
    }

    @Override
    public String processLoadUrl(String url) {
        url = super.processLoadUrl(url);
        return TextUtils.isEmpty(url) ? url : appendTimeParam(url);
    }

    /**
     * Gives a __time__ parameter already in the url the current time in milliseconds, so a page
     * loaded again is not taken from the cache. A url without one is left as it is.
     */
    public String appendTimeParam(String url) {
        Matcher matcher = TIME_PATTERN.matcher(url);
        if (!matcher.find()) return url;
        return url.substring(0, matcher.start()) + matcher.group(1) + System.currentTimeMillis() + url.substring(matcher.end());
    }

    /** Loads the current url again (the LoadUrl argument when nothing was loaded yet). */
    public void reloadPage() {
        if (webView == null) return;
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url) && getArguments() != null) url = getArguments().getString(ARG_LOAD_URL);
        if (!TextUtils.isEmpty(url)) loadUrl(url);
    }

    /** The page client that knows its fragment. */
    public static class SimpleWebViewClient extends BaseWebViewClient {
        public final SoftReference<SimpleWebFragment> fragmentRef;

        public SimpleWebViewClient(BaseActivity<?> activity, SimpleWebFragment fragment) {
            super(activity);
            fragmentRef = new SoftReference<>(fragment);
        }
    }
}
