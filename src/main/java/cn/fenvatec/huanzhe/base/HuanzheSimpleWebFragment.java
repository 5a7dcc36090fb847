/*
 * Base web page fragment for the app. Its static launchers put the url and options in a Bundle,
 * and onViewReady sets up the WebView, toolbar and JS handlers, while the status bar follows the
 * loaded url. Navigation runs through UrlWebClient, which rewrites video and ask article urls,
 * turns a pending url from the openNewPageUrl handler into a new page started with an AtOnceUrl,
 * and closes a page whose load failed with an HTTP error. WeChat login and face verification
 * results arrive as events in onReceiveEvent, which shows a login dialog shared by all instances
 * or reports the verified order.
 */
package cn.fenvatec.huanzhe.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import cn.fenvatec.common.CommonWebChromeClient;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.bdface.FaceProtoActivity;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.ActivityBinding;
import unnamed.ApiCall;
import unnamed.AppConfig;
import unnamed.BaseWebChromeClient;
import unnamed.BaseWebViewClient;
import unnamed.ResponseCallback;
import unnamed.WxLoginDialog;

public class HuanzheSimpleWebFragment extends SimpleWebFragment {
    public static void startWebPage(BaseActivity<ActivityBinding> activity, String url) {
        if (url.contains("?")) launchWebPage(activity, url + "&customersalt=" + SP.getInstance().getCustomerSalt(), false);
        else launchWebPage(activity, url + "?customersalt=" + SP.getInstance().getCustomerSalt(), false);
    }

    /**
     * Uses the same salt appending as startWebPage, but starts from a fragment. Because checkLogin
     * is false, launchWebPageFromFragment adds no second salt.
     */
    public static void startWebFragment(BaseFragment<ActivityBinding> fragment, String url) {
        if (url.contains("?")) launchWebPageFromFragment(fragment, url + "&customersalt=" + SP.getInstance().getCustomerSalt(), false);
        else launchWebPageFromFragment(fragment, url + "?customersalt=" + SP.getInstance().getCustomerSalt(), false);
    }

    /**
     * Does nothing for a null activity or an empty url. The url is passed unchanged, and
     * onViewReady reads CheckLogin back.
     */
    public static void launchWebPage(BaseActivity<ActivityBinding> activity, String url, boolean checkLogin) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        Bundle args = new Bundle();
        args.putString("BaseWebFragment.LoadUrl", url);
        args.putBoolean("CheckLogin", checkLogin);
        activity.startFragment(HuanzheSimpleWebFragment.class, args);
    }

    public static void launchWebPageFromFragment(BaseFragment<ActivityBinding> fragment, String url, boolean checkLogin) {
        if (fragment == null || TextUtils.isEmpty(url)) return;
        Bundle args = new Bundle();
        // With checkLogin, the salt is appended here in the same way as in startWebPage; without
        // it, the url is kept as given.
        if (checkLogin) {
            if (url.contains("?")) args.putString("BaseWebFragment.LoadUrl", url + "&customersalt=" + SP.getInstance().getCustomerSalt());
            else args.putString("BaseWebFragment.LoadUrl", url + "?customersalt=" + SP.getInstance().getCustomerSalt());
        } else args.putString("BaseWebFragment.LoadUrl", url);
        args.putBoolean("CheckLogin", checkLogin);
        fragment.startFragment(HuanzheSimpleWebFragment.class, args);
    }

    @Override
    public String getUserAgentName() {
        return "ylhuanzhe-android-browser";
    }

    @Override
    public BaseWebViewClient createWebViewClient() {
        // Kept in webClient so that handleOpenNewPage can hand it a pending url.
        webClient = new HuanzheSimpleWebFragment.UrlWebClient((BaseActivity) getActivity(), this);
        return webClient;
    }

    @Override
    public BaseWebChromeClient createWebChromeClient() {
        // The assignment also stores the client in the inherited chromeClient field.
        return chromeClient = new DefaultWebClient((BaseActivity) getActivity());
    }

    /**
     * JS handler for openNewPageUrl. It reads "url" from the JSON payload and stores it as the web
     * client's pending url, so the next navigation opens in a new page instead of this one. Empty
     * data, an empty url or a null webClient leave things unchanged.
     */
    private void handleOpenNewPage(String action, String data) {
        if ("openNewPageUrl".equals(action) && !TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.optString("url", "");
                if (webClient != null && !TextUtils.isEmpty(url)) {
                    webClient.setPendingUrl(url);
                }
            } catch (Throwable t) {
                // malformed data is ignored
            }
        }
    }
    /**
     * Filled by handleFaceRecognition: userName and idCard are sent to FaceProtoActivity, and
     * orderNo is reported once verification succeeds. Missing JSON keys leave them as empty
     * strings.
     */
    public String userName ;
    public String idCard;
    public String orderNo;
    /**
     * JS handler for gofacerecognition. It stores name, order_no and cardId from the payload, then
     * starts face verification; a JSON error is printed and nothing is started.
     */
    private void handleFaceRecognition(String action, String data) {
        if ("gofacerecognition".equals(action)) {
            try {
                 JSONObject jsonObject = new JSONObject(data);
                userName = jsonObject.optString("name","");
                orderNo = jsonObject.optString("order_no","");
                idCard = jsonObject.optString("cardId","");
                jsonObject.optString("url","");
                startFaceVerification();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Static, so one login dialog is shared by every instance. It is set in showLoginLoading and
     * cleared when the dialog is dismissed.
     */
    public static WxLoginDialog loadingDialog = null;

    @Override
    public void onReceiveEvent(String action, Bundle data) {
        super.onReceiveEvent(action, data);
        // Login and logoff both reload the page. A com.yl.face.result event reads
        // com.yl.face.issucess, reports a success through reportFaceVerified, and shows a toast
        // with the outcome either way.
        if ("WXAuthSuccess".equals(action)) {
            onWxAuthSuccess(data);
        } else if ("LoginSuccess".equals(action) || "LogoffSuccess".equals(action)) {
            reloadPage();
        } else if ("LoginFinish".equals(action)) {
            onLoginFinish(action, data);
        }else if (action.equals("com.yl.face.result")) {
            boolean isSucess = data.getBoolean("com.yl.face.issucess");
            if (isSucess) {
                reportFaceVerified();
            }
            Toast.makeText(getContext(), "人证认证" + (isSucess ? "成功" : "失败"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored orderNo through AppCBSApi's faceVerifySucess call. Every callback only
     * logs, so a failed report shows nothing to the user.
     */
    public final void reportFaceVerified() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_no", orderNo);
        request(AppCBSApi.class, "faceVerifySucess", map, new ResponseCallback<YLResult>() {
            @Override
            public void onRequest(ApiCall<YLResult> api) {

            }

            @Override
            public void onResponse(ApiCall<YLResult> api, final YLResult ylResult) {
                AppConfig.e("face", "sucess");
            }

            @Override
            public void onWaiting(ApiCall<YLResult> api) {

            }

            @Override
            public void onFailure(ApiCall<YLResult> api, Throwable t) {
                AppConfig.e("face", "fail");
            }

            @Override
            public void onNoNetwork(ApiCall<YLResult> api) {
                AppConfig.e("face", "no network");

            }
        });
    }
    /**
     * A null bundle or a missing Code yields an empty code, which showLoginLoading ignores.
     */
    public void onWxAuthSuccess(Bundle data) {
        String code = "";
        if (data != null) {
            code = data.getString("Code", "");
        }
        showLoginLoading(code);
    }

    /**
     * Closes the page when the WebView has no original url, meaning nothing has been loaded; a
     * loaded page stays open.
     */
    public void onLoginFinish(String action, Bundle data) {
        WebView webView = getWebView();
        String url = webView == null ? null : webView.getOriginalUrl();
        if (TextUtils.isEmpty(url)) finish();
    }

    /**
     * Does nothing for an empty code, while an earlier dialog has not been dismissed yet, or on a
     * page that is stopped behind another (its fragments' state is saved): the page in front
     * takes the code.
     */
    public final void showLoginLoading(String oAuthCode) {
        if (TextUtils.isEmpty(oAuthCode)) return;
        if (loadingDialog != null || getChildFragmentManager().isStateSaved()) return;
        Bundle args = new Bundle();
        args.putString("Code", oAuthCode);
        loadingDialog = new WxLoginDialog();
        loadingDialog.setArguments(args);
        // This listener is the only place the static field is reset, so until the dialog is
        // dismissed no instance can open another.
        loadingDialog.setOnDismissListener(HuanzheSimpleWebFragment::onLoadingDialogDismiss);
        loadingDialog.show(getChildFragmentManager(), "UCWXLoginLoadingDialog");
    }

    public static void onLoadingDialogDismiss(DialogInterface dialog) {
        loadingDialog = null;
    }

    /**
     * Acts only on a non-empty url and on API 23 or later. A path that wholly matches
     * /yyk/docindex/<digits>/, such as "/yyk/docindex/42/", with isInit true clears the
     * light-status-bar flag (light icons) and paints the bar colorPrimary. Any other path, or
     * isInit false, sets the flag (dark icons) and uses the application's status bar color.
     * "/yyk/docindex/42/x" does not match, because the whole path must match.
     */
    public void updateStatusBar(boolean isInit, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath() == null ? "" : uri.getPath();
            String docindex = "/yyk/docindex/(\\d+)/";
            boolean isDoc = Pattern.matches(docindex, path);
            if (isDoc && isInit) {
                Activity activity = getActivity();
                Window window = activity == null ? null : activity.getWindow();
                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary, null));
                    }
                }
            } else {
                Activity activity = getActivity();
                Window window = activity == null ? null : activity.getWindow();
                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                        window.setStatusBarColor(BaseApplication.getInstance().getStatusBarColor());
                    }
                }
            }
        }
    }

    @Override
    public void onPageProgressChanged(String url, float progress) {
        super.onPageProgressChanged(url, progress);
        // Reapplies the status bar once loading has begun, with progress above zero, so each newly
        // loaded url gets its own style.
        if (progress > 0.0f) updateStatusBar(true, url);
    }

    /**
     * Set in onPause and cleared at the end of onResume, so the resume checks run only after a
     * pause and not on the first resume.
     */
    public boolean needsCheck;
    /**
     * True when the page was opened with a non-empty AtOnceUrl; it is set in onViewReady.
     */
    public boolean hasAtOnceUrl;
    public HuanzheSimpleWebFragment.UrlWebClient webClient;

    @Override
    public void onPause(Bundle savedInstanceState) {
        super.onPause(savedInstanceState);
        // Tells the next onResume to reapply the status bar and possibly reload.
        needsCheck = true;
    }

    @Override
    public void onResume(Bundle data) {
        super.onResume(data);
        if (needsCheck) {
            WebView webView = getWebView();
            String originalUrl = webView == null ? "" : webView.getOriginalUrl();
            // Reapplies the status bar from the url the WebView first loaded, not from the current
            // one.
            if (!TextUtils.isEmpty(originalUrl)) updateStatusBar(true, originalUrl);
            // A page opened with an AtOnceUrl reloads on every return, unless no url is loaded yet
            // or the current url contains "fwim".
            if (hasAtOnceUrl) {
                String url = webView == null ? null : webView.getUrl();
                if (!TextUtils.isEmpty(url) && !url.contains("fwim")){
                    reloadPage();
                }
            }
        }
        needsCheck = false;
    }
    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        // init
        hideToolbar();
        // The toolbar starts hidden. HuanzheNaviBarWebFragment, and HuanzheOnceWebFragment when
        // opened with HasNaviBar, show it again after calling super.
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        setToolbarDividerVisible(false);
        // JS handlers
        registerJsHandler("openNewPageUrl", this::handleOpenNewPage);
        registerJsHandler("gofacerecognition", this::handleFaceRecognition);
        Bundle args = getArguments();
        boolean checkLogin = false;
        if (args != null) {
            checkLogin = args.getBoolean("CheckLogin", false);
        }
        if (checkLogin) {
            // Only a CheckLogin page viewed while isLoggedIn() returns false loses its
            // loading_progress view, which is removed from its parent. A missing view or a parent
            // that is not a ViewGroup is skipped.
            if (!SP.getInstance().isLoggedIn()) {
                View progress = rootView.findViewById(R.id.loading_progress);
                if (progress != null) {
                    ViewParent parent = progress.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(progress);
                    }
                }
            }
        }
        // atOnce
        String atOnceUrl = args == null ? null : args.getString("AtOnceUrl", "");
        // A null bundle gives null and a missing key gives the "" default; both count as having no
        // AtOnceUrl.
        hasAtOnceUrl = !TextUtils.isEmpty(atOnceUrl);
        if (hasAtOnceUrl) {
            WebView webView = getWebView();
            if (webView != null) {
                // The AtOnceUrl is the navigation that UrlWebClient intercepted in the page that
                // opened this one, and it is loaded here right away.
                webView.loadUrl(atOnceUrl);
            }
        }
        // overscroll
        WebView webView = getWebView();
        if (webView != null) {
            // Hides the scrollbars and disables overscroll on the WebView.
            webView.setScrollbarFadingEnabled(false);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }
    }


    @Override
    public String processLoadUrl(String url) {
        // Same rewrites as UrlWebClient. For example, "/video/article/ab12.html" becomes
        // "/video/kparticle/ab12.html", and "/ask/ab12.html" becomes "/askkp/ab12.html". A
        // rewritten url keeps only scheme, host (with port) and path, so query and fragment are dropped.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getAuthority() == null ? "" : uri.getAuthority();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String video = "/video/article/([A-Za-z0-9]+).html";
            String ask = "/ask/([A-Za-z0-9]+).html";
            if (Pattern.matches(video, path)) {
                String rewrittenPath = path.replaceFirst("^/video/article/", "/video/kparticle/");
                url = String.format(Locale.CHINESE, "%s://%s%s", uri.getScheme(), host, rewrittenPath);
            }
            if (Pattern.matches(ask, path)) {
                String rewrittenPath = path.replaceFirst("^/ask/", "/askkp/");
                url = String.format(Locale.CHINESE, "%s://%s%s", uri.getScheme(), host, rewrittenPath);
            }
        }
        // The login cookie is synced on every load, whether or not the url was rewritten.
        SP.getInstance().syncLoginCookie();
        return super.processLoadUrl(url);
    }
    /**
     * WebView client used by HuanzheSimpleWebFragment and HuanzheNaviBarWebFragment. Each client
     * instance holds its own one-shot pending url and the HTTP error codes seen for each url.
     */
    public static class UrlWebClient extends SimpleWebFragment.SimpleWebViewClient {
        /**
         * Set through setPendingUrl from the openNewPageUrl handler, then consumed and reset by
         * the next overrideUrlLoading call.
         */
        public String pendingUrl = null;
        /**
         * Maps a failed request url to its status code of 400 or more. Entries are written in
         * onReceivedHttpError and read and removed in onPageFinished.
         */
        public Map<String, Integer> errorCodes = new HashMap<>();

        public void setPendingUrl(String url) {
            pendingUrl = url;
        }

        /**
         * Fallback for urls that are neither pending nor rewritten. This version handles nothing
         * and returns false, and it is public and non-final so it can be overridden.
         */
        public boolean handleUrlDefault(WebView view, String url, Map<String, String> headers) {
            return false;
        }

        public UrlWebClient(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public final boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
            // A pending url takes priority: a new HuanzheSimpleWebFragment loads the pending url
            // with the intercepted url as its AtOnceUrl, and this view does not navigate. The
            // pending url is cleared even when the fragment reference is gone, so it covers one
            // navigation only.
            if (!TextUtils.isEmpty(pendingUrl)) {
                Bundle args = new Bundle();
                args.putString("AtOnceUrl", url);
                args.putString("BaseWebFragment.LoadUrl", pendingUrl);
                SoftReference<SimpleWebFragment> ref = fragmentRef;
                SimpleWebFragment fragment = ref == null ? null : ref.get();
                if (fragment != null) fragment.startFragment(HuanzheSimpleWebFragment.class, args);
                pendingUrl = null;
                return true;
            }
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String host = uri.getAuthority() == null ? "" : uri.getAuthority();
                String path = uri.getPath() == null ? "" : uri.getPath();
                String video = "/video/article/([A-Za-z0-9]+).html";
                String ask = "/ask/([A-Za-z0-9]+).html";
                if (Pattern.matches(video, path)) {
                    String rewrittenPath = path.replaceFirst("^/video/article/", "/video/kparticle/");
                    view.loadUrl(String.format(Locale.CHINESE, "%s://%s%s", uri.getScheme(), host, rewrittenPath), headers);
                    return true;
                }
                if (Pattern.matches(ask, path)) {
                    String rewrittenPath = path.replaceFirst("^/ask/", "/askkp/");
                    view.loadUrl(String.format(Locale.CHINESE, "%s://%s%s", uri.getScheme(), host, rewrittenPath), headers);
                    return true;
                }
            }
            return handleUrlDefault(view, url, headers);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!TextUtils.isEmpty(url)) {
                SoftReference<SimpleWebFragment> ref = fragmentRef;
                SimpleWebFragment fragment = ref == null ? null : ref.get();
                // An error recorded for exactly this url shows a toast and goes back (closing the
                // page when there is nothing to go back to). The entry is
                // removed either way, so a later load starts clean.
                Integer code = errorCodes.get(url);
                if (fragment != null && code != null && code >= 400) {
                    fragment.toast(fragment.getResString(R.string.dialog_text_m7));
                    if (!fragment.onBackPressed()) fragment.finish();
                }
                errorCodes.remove(url);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            // A null response counts as 404. Errors of 400 or more on a non-empty url are recorded
            // instead of passed to super, and everything else goes to super.
            String urlString = request == null ? "" : request.getUrl().toString();
            int code = errorResponse == null ? 404 : errorResponse.getStatusCode();
            if (!TextUtils.isEmpty(urlString) && code >= 400) {
                errorCodes.put(urlString, code);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }


    /**
     * CommonWebChromeClient with an empty updateTitle override; HuanzheNaviBarWebFragment uses
     * CommonWebChromeClient directly instead.
     */
    public static class DefaultWebClient extends CommonWebChromeClient {

        public DefaultWebClient(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void updateTitle(WebView view, BaseActivity act, String url) {

        }
    }
    /**
     * Uses the name and cardId from the last gofacerecognition call. A result arriving as the
     * com.yl.face.result action is handled in onReceiveEvent.
     */
    public final void startFaceVerification() {
        Intent intent = new Intent(getActivity(), FaceProtoActivity.class);
        intent.putExtra("com.yl.face.username", this.userName);
        intent.putExtra("com.yl.face.idnumber", this.idCard);
        startActivity(intent);

    }
}
