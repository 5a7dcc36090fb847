package cn.fenvatec.huanzhe.doctor;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.main;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.next;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.request;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity's shop tab. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeFragmentTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.backend();
    }

    @Test
    public void shopTabHandsOtherSchemesToTheSystemAndFollowsTheTab() {
        MainActivity main = main(new Intent());
        ShopHomeFragment shop = tab(main, MainActivity.TAB_SHOP);
        ShadowWebView shadow = shadowOf(shop.webView);
        // Building MainActivity alone does not resume the shop WebView; it waits until its tab is
        // shown.
        assertFalse(shadow.wasOnResumeCalled());
        main.pager.setCurrentItem(MainActivity.TAB_SHOP, false);
        // Lets the pager's page change and the fragment callbacks it posts run before the check.
        AppTestSupport.settle(100);
        assertTrue(shadow.wasOnResumeCalled());

        WebViewClient client = shadow.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(shop.webView, request("https://shop.example/item/1")));
        while (next(main) != null) ;
        assertTrue(client.shouldOverrideUrlLoading(shop.webView, request("weixin://dl/business/?t=1")));
        Intent view = next(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business/?t=1", view.getDataString());
        // a scheme that no app here handles is dropped
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // so a true return here shows the client absorbs that failure instead of throwing it.
        assertTrue(client.shouldOverrideUrlLoading(shop.webView, request("weixin://dl/business/?t=2")));

        main.pager.setCurrentItem(MainActivity.TAB_HOME, false);
        AppTestSupport.settle(100);
        // Moving to the home tab pauses the shop WebView again.
        assertTrue(shadow.wasOnPauseCalled());
    }
}
