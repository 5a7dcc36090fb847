/*
 * Tests the web login page and the bind-phone page. It opens MainActivity on the feed tab, drains
 * the activities it started, then starts the login page from the feed fragment and builds its
 * container activity. Events sent through BaseApplication close the page: LoginBindPhone finishes
 * it with a result naming the event, LoginSuccess finishes it. The bind-phone page is built the
 * same way and its WebViewClient is handed the login link, which must start a new login page and
 * finish the bind page.
 */
package cn.fenvatec.huanzhe.uc;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.main;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.next;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.request;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.feed.FeedHomeFragment;
import cn.fenvatec.huanzhe.main.MainActivity;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.FragmentContainerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoginConstants;

/** The web login page and the bind-phone page that reroutes login links to it. */
@RunWith(RobolectricTestRunner.class)
public class UCLoginFragmentTest {

    @BeforeClass
    public static void backend() {
        // Starts the stub backend once, before any activity of the class is built.
        AppTestSupport.backend();
    }

    @Test
    public void loginPageKeepsReturnUrlClosesOnLoginAndBindPhoneReroutesLoginLinks() {
        MainActivity main = main(new Intent());
        FeedHomeFragment feed = tab(main, MainActivity.TAB_FEED);
        while (next(main) != null) ;
        UCLoginFragment.startWebFragment(feed, LoginConstants.LOGIN_REQUEST);
        Intent page = next(main);
        assertEquals(UCLoginFragment.class.getName(), page.getStringExtra("FragmentClass"));
        FragmentContainerActivity login = Robolectric.buildActivity(FragmentContainerActivity.class, page).setup().get();
        // Opening the login page stores the user home URL as the login return URL.
        assertEquals(LoginConstants.USER_HOME_URL, SP.getInstance().getLoginReturnUrl());
        BaseApplication.getInstance().sendEvent("LoginBindPhone", null);
        assertTrue(login.isFinishing());
        // The result intent's Type extra carries the event key.
        assertEquals("LoginBindPhone", shadowOf(login).getResultIntent().getStringExtra("Type"));

        String bindUrl = LoginConstants.getBaseUrl() + "/customer/bindphone?unionid=u1";
        UCBindPhoneFragment.startWebPage(main, bindUrl);
        FragmentContainerActivity bind = Robolectric.buildActivity(FragmentContainerActivity.class, next(main)).setup().get();
        WebView view = ((UCBindPhoneFragment) bind.getPageFragment()).getWebView();
        assertEquals(bindUrl, shadowOf(view).getLastLoadedUrl());
        // True means the WebView does not load the login link itself; the page opens the login
        // page instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(LoginConstants.LOGIN_REQUEST)));
        Intent relogin = next(bind);
        assertEquals(UCLoginFragment.class.getName(), relogin.getStringExtra("FragmentClass"));
        // The new login page loads exactly the link that was intercepted.
        assertEquals(LoginConstants.LOGIN_REQUEST, loadUrl(relogin));
        assertTrue(bind.isFinishing());

        FragmentContainerActivity second = Robolectric.buildActivity(FragmentContainerActivity.class, relogin).setup().get();
        // A fresh login page stays open until a login event arrives.
        assertFalse(second.isFinishing());
        BaseApplication.getInstance().sendEvent("LoginSuccess", null);
        assertTrue(second.isFinishing());
    }
}
