/*
 * Checks that MainActivity's doctor tab loads nothing until a login is saved and the
 * "LoginSuccess" event is sent, and then loads the doctor home URL with a "__time__" query. It
 * also checks that the tab's WebViewClient keeps doctor-home links in the same view, while any
 * other link starts a new page that carries the request's headers. MainActivity is built twice:
 * first logged out, to see the load the event triggers, and then with the login already saved, to
 * see the load when the tab is created.
 */
package cn.fenvatec.huanzhe.doctor;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.main;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.next;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.request;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.main.MainActivity;

import com.dalritec.core.base.BaseApplication;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.LoginConstants;

/** MainActivity's doctor tab. */
@RunWith(RobolectricTestRunner.class)
public class DoctorHomeFragmentTest {

    @BeforeClass
    public static void backend() {
        // Runs once before the class's tests, so both activities built below talk to the same
        // backend.
        AppTestSupport.backend();
    }

    @Test
    public void doctorTabLoadsOnlyWhenLoggedInAndOpensOtherLinksInNewPages() {
        MainActivity main = main(new Intent().putExtra("SelectTabTip", "Doctor"));
        DoctorHomeFragment doctor = tab(main, MainActivity.TAB_DOCTOR);
        ShadowWebView shadow = shadowOf(doctor.getWebView());
        // While logged out, the WebView has no last URL at all, not even a blank page.
        assertNull(shadow.getLastLoadedUrl());
        SP.getInstance().saveLogin("t4-token");
        BaseApplication.getInstance().sendEvent("LoginSuccess", null);
        // Only the prefix is compared, so any "__time__" value passes; the URL itself is passed as
        // the failure message.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(LoginConstants.DOCTOR_HOME_URL + "?__time__="));

        MainActivity loggedIn = main(new Intent().putExtra("SelectTabTip", "Doctor"));
        DoctorHomeFragment loggedInDoctor = tab(loggedIn, MainActivity.TAB_DOCTOR);
        WebView view = loggedInDoctor.getWebView();
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(LoginConstants.DOCTOR_HOME_URL + "?__time__="));
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, request(LoginConstants.DOCTOR_HOME_URL + "?tab=2")));
        while (next(loggedIn) != null) ;
        String article = LoginConstants.getBaseUrl() + "/yyk/article/1";
        assertTrue(client.shouldOverrideUrlLoading(view, request(article, Collections.singletonMap("Referer", "doctor"))));
        Intent page = next(loggedIn);
        // The article opens as a new page that hosts HuanzheSimpleWebFragment. Its URL is passed
        // through unchanged, and the Referer header arrives in the fragment's arguments as one
        // "Name: value" string.
        assertEquals(HuanzheSimpleWebFragment.class.getName(), page.getStringExtra("FragmentClass"));
        assertEquals(article, loadUrl(page));
        assertEquals(Collections.singletonList("Referer: doctor"),
                page.getBundleExtra("FragmentArgs").getStringArrayList("BaseWebFragment.ExtraHeaders"));
    }
}
