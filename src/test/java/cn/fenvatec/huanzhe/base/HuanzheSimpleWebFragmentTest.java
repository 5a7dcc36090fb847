/*
 * Robolectric tests that open the app's web pages the way the app itself does and check what each
 * page loads, rewrites, opens and closes. Most tests build MainActivity with the extras a tab
 * choice or a push would carry, take the next started activity with next(), and build a
 * FragmentContainerActivity from that intent to get the page fragment. The tests then drive the
 * fragment's WebViewClient, WebChromeClient or JS bridge by hand through the ShadowWebView. The
 * static helpers main, tab, next, loadUrl and request are public so other test classes can import
 * them statically, as FaceCheckTest and DevToolTest do.
 */
package cn.fenvatec.huanzhe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.consultation.ConsStreamPlayerActivity;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.uc.UCHomeFragment;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.FragmentContainerActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.LoginConstants;

/** HuanzheSimpleWebFragment and HuanzheLiveWebFragment, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class HuanzheSimpleWebFragmentTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the class, before any test opens a page, so every page built here has the
        // backend set up by AppTestSupport.
        AppTestSupport.backend();
    }

    /** The UC tab's page gets the salt (? or &), the page rewrites urls, openNewPageUrl opens the next page. */
    @Test
    public void saltedPageRewritesUrlsAndOpensNextNavigationInNewPage() {
        // A saved login is what gives SP a customer salt to read on the next line.
        SP.getInstance().saveLogin("t4-token");
        String salt = SP.getInstance().getCustomerSalt();
        MainActivity main = main(new Intent().putExtra("SelectTabTip", "UC"));
        UCHomeFragment uc = tab(main, MainActivity.TAB_UC);
        while (next(main) != null) ;
        // The empty loop above drains every activity MainActivity started while it was set up, so
        // the next intent read is the one this click starts.
        uc.findView(R.id.uc_orders).performClick();
        Intent page = next(main);
        // The orders url has no query of its own, so the salt is joined with "?", giving ORDER_URL
        // + "?customersalt=" + salt.
        assertEquals(LoginConstants.ORDER_URL + "?customersalt=" + salt, loadUrl(page));
        // Here the url already carries "?a=1", so the expected result joins the salt with "&"
        // instead of a second "?".
        HuanzheSimpleWebFragment.startWebFragment(uc, LoginConstants.ORDER_URL + "?a=1");
        assertEquals(LoginConstants.ORDER_URL + "?a=1&customersalt=" + salt, loadUrl(next(main)));

        // The page is built from the first intent, the one from the orders click, not from the
        // "?a=1" intent.
        FragmentContainerActivity act = Robolectric.buildActivity(FragmentContainerActivity.class, page).setup().get();
        HuanzheSimpleWebFragment web = (HuanzheSimpleWebFragment) act.getPageFragment();
        WebView view = web.getWebView();
        ShadowWebView shadow = shadowOf(view);
        assertEquals(loadUrl(page), shadow.getLastLoadedUrl());
        // The user agent keeps whatever WebView reports and only gains the app's suffix, so the
        // test checks the ending alone.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" ylhuanzhe-android-browser"));
        String base = LoginConstants.getBaseUrl();
        assertTrue(CookieManager.getInstance().getCookie(base).contains("customersalt=" + salt));
        // An article url is expected to load under /video/kparticle/ with its query dropped, so
        // "/video/article/ab12.html?x=1" becomes "/video/kparticle/ab12.html".
        web.loadUrl(base + "/video/article/ab12.html?x=1");
        assertEquals(base + "/video/kparticle/ab12.html", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        // The client returns true, meaning the WebView must not load /ask/cd34.html itself,
        // because the fragment has already loaded the rewritten "/askkp/cd34.html".
        assertTrue(client.shouldOverrideUrlLoading(view, request(base + "/ask/cd34.html")));
        assertEquals(base + "/askkp/cd34.html", shadow.getLastLoadedUrl());

        // openNewPageUrl only arms the fragment: nothing opens until the page's next navigation.
        assertTrue(web.getJsBridge().dispatch("openNewPageUrl", "{\"url\":\"" + base + "/next\"}", null));
        assertTrue(client.shouldOverrideUrlLoading(view, request(base + "/clicked")));
        // The navigation after openNewPageUrl starts a new HuanzheSimpleWebFragment page with the
        // bridge's url as LoadUrl and the clicked url kept as AtOnceUrl.
        Intent opened = next(act);
        assertEquals(HuanzheSimpleWebFragment.class.getName(), opened.getStringExtra("FragmentClass"));
        assertEquals(base + "/next", loadUrl(opened));
        assertEquals(base + "/clicked", opened.getBundleExtra("FragmentArgs").getString("AtOnceUrl"));
        // The armed state is used up by one navigation, so the next one stays in this page and is
        // not overridden.
        assertFalse(client.shouldOverrideUrlLoading(view, request(base + "/other")));
    }

    /** An HTTP error of 400 or more on the page's own url shows dialog_text_m7 and leaves; others do not. */
    @Test
    public void httpErrorOnThePageItselfShowsM7AndGoesBack() {
        // A SYS push with a target id makes MainActivity start a web page at once; next(main) is
        // that page's container intent.
        MainActivity main = main(new Intent().putExtra("PushType", "SYS").putExtra("PushTargetId", "sys7"));
        FragmentContainerActivity act = Robolectric.buildActivity(FragmentContainerActivity.class, next(main)).setup().get();
        WebView view = ((HuanzheSimpleWebFragment) act.getPageFragment()).getWebView();
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A 404 on a resource other than the page's own url is ignored, so finishing the page must
        // leave the activity open.
        client.onReceivedHttpError(view, request(LoginConstants.getBaseUrl() + "/logo.png"), response(404));
        client.onPageFinished(view, url);
        assertFalse(act.isFinishing());
        // A 500 on the page's own url takes effect when the page finishes, which shows
        // dialog_text_m7 as a toast and finishes the activity.
        client.onReceivedHttpError(view, request(url), response(500));
        client.onPageFinished(view, url);
        assertEquals(act.getString(R.string.dialog_text_m7), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    /** The NaviBar page shows the page's title (not a bare url); back on one Once page closes every Once page. */
    @Test
    public void naviBarShowsPageTitleAndOncePagesCloseTogether() {
        MainActivity main = main(new Intent().putExtra("SelectTabTip", "UC"));
        UCHomeFragment uc = tab(main, MainActivity.TAB_UC);
        while (next(main) != null) ;
        String base = LoginConstants.getBaseUrl();
        HuanzheNaviBarWebFragment.startWebFragment(uc, base + "/science/4.html");
        FragmentContainerActivity navi = Robolectric.buildActivity(FragmentContainerActivity.class, next(main)).setup().get();
        WebView view = ((HuanzheNaviBarWebFragment) navi.getPageFragment()).getWebView();
        // Two titles arrive: the first is real and the second is the page's url itself, which the
        // toolbar is expected to ignore.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "科普文章");
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, view.getUrl());
        // The toolbar is the first child of the first child of the container's root view.
        Toolbar toolbar = (Toolbar) ((ViewGroup) navi.getRootContainer().getChildAt(0)).getChildAt(0);
        assertEquals("科普文章", String.valueOf(toolbar.getTitle()));

        // Two Once pages opened from the same fragment, the first with true and the second with
        // false.
        HuanzheOnceWebFragment.launchWebPageFromFragment(uc, base + "/special/advisor/1.html", true);
        FragmentContainerActivity once1 = Robolectric.buildActivity(FragmentContainerActivity.class, next(main)).setup().get();
        HuanzheOnceWebFragment.launchWebPageFromFragment(uc, base + "/special/advisor/2.html", false);
        FragmentContainerActivity once2 = Robolectric.buildActivity(FragmentContainerActivity.class, next(main)).setup().get();
        // One back press on the second Once page finishes both Once pages but not the NaviBar page
        // opened before them.
        once2.onBackPressed();
        assertTrue(once1.isFinishing() && once2.isFinishing());
        assertFalse(navi.isFinishing());
    }

    /** The pushed conversation page's joinroom starts the stream player with Streaming and Room; refresh_last_page reloads it. */
    @Test
    public void conversationJoinroomStartsStreamPlayer() {
        // An IM push with a target id opens the conversation page as a HuanzheLiveWebFragment.
        MainActivity main = main(new Intent().putExtra("PushType", "IM").putExtra("PushTargetId", "doctor42"));
        FragmentContainerActivity act = Robolectric.buildActivity(FragmentContainerActivity.class, next(main)).setup().get();
        HuanzheLiveWebFragment live = (HuanzheLiveWebFragment) act.getPageFragment();
        // joinroom's JSON fields "streaming" and "room" are expected to reach the player intent as
        // the extras Streaming and Room.
        assertTrue(live.getJsBridge().dispatch("joinroom", "{\"streaming\":\"rtmp://live/s1\",\"room\":\"r1\"}", null));
        Intent player = next(act);
        assertEquals(ConsStreamPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("rtmp://live/s1", player.getStringExtra("Streaming"));
        assertEquals("r1", player.getStringExtra("Room"));
        String moved = LoginConstants.getBaseUrl() + "/customer/fwim?targetId=doctor43";
        // Putting another conversation into the history makes it the WebView's current url, so the
        // refresh must load where the page is now, not the url it was opened with.
        shadowOf(live.getWebView()).pushEntryToHistory(moved);
        BaseApplication.getInstance().sendEvent("refresh_last_page", null);
        assertEquals(moved, shadowOf(live.getWebView()).getLastLoadedUrl());
    }

    /**
     * Builds MainActivity with the given extras, runs it through setup and waits 300 ms through
     * AppTestSupport.settle before returning it.
     */
    public static MainActivity main(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(extras);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.settle(300);
        return main;
    }

    /** The fragment MainActivity shows at the given tab position. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(MainActivity main, int position) {
        // FragmentManager tags a tab's fragment "f" plus its position, so position 3 is found
        // under "f3"; the cast is unchecked and throws only when the caller uses the result as the
        // wrong type.
        return (T) main.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    public static Intent next(android.app.Activity activity) {
        // Robolectric removes the intent it returns from the activity's queue, so each call gives
        // the next started intent, and null once the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String loadUrl(Intent page) {
        // The url sits in the "FragmentArgs" bundle under "BaseWebFragment.LoadUrl"; an intent
        // without that bundle throws a NullPointerException here.
        return page.getBundleExtra("FragmentArgs").getString("BaseWebFragment.LoadUrl");
    }

    static WebResourceResponse response(int code) {
        // A text/html response with the given status code, the reason phrase "Error", no headers
        // and no body.
        return new WebResourceResponse("text/html", "utf-8", code, "Error", null, null);
    }

    public static WebResourceRequest request(String url) {
        // Same as the two-argument form, with an empty map of headers.
        return request(url, Collections.emptyMap());
    }

    /** A navigation of the page, as the WebView hands it to its client. */
    public static WebResourceRequest request(String url, Map<String, String> headers) {
        // Each request is a main-frame GET with a user gesture and no redirect, which is what a
        // tap on a link in the page produces.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }
}
