/*
 * Checks the home shell: its three tab fragments, and the status bar, mask and background
 * following the selected tab and the "UpdateColors" and "UpdateOpen" events. It also checks the
 * navigation popup's click rules for logged-out and logged-in users. One test replaces the static
 * WXEntryActivity.api with a proxy that records sendReq calls, and dropWxApi clears it after each
 * test so that no later test sees it.
 */
package cn.fenvatec.huanzhe.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.uc.LoginPwdActivity;
import cn.fenvatec.huanzhe.wxapi.WXEntryActivity;

import com.dalritec.core.base.BaseApplication;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home shell's tabs, its colours and the navigation popup. */
@RunWith(RobolectricTestRunner.class)
public class FirstHomeFragmentTest {

    @After
    public void dropWxApi() {
        // Resets the static API after every test, so a proxy set by one test does not carry over
        // to the next.
        WXEntryActivity.api = null;
    }

    @Test
    public void tabsAndColoursFollowTabAndEvents() {
        ActivityController<MainActivity> main = HomeTabs.launch();
        FirstHomeFragment home = HomeTabs.home(main);
        Window window = main.get().getWindow();
        assertEquals("推荐", home.tabLayout.getTabAt(0).getText());
        assertTrue(home.tabFragments.get(0) instanceof FindFragment);
        assertTrue(home.tabFragments.get(1) instanceof ScienceHomeFragment);
        assertTrue(home.tabFragments.get(2) instanceof VideoFragment);
        assertEquals(Color.parseColor("#83e9da"), window.getStatusBarColor());

        Bundle colour = new Bundle();
        colour.putString("color", "#f7c873");
        BaseApplication.getInstance().sendEvent("UpdateColors", colour);
        assertEquals(Color.parseColor("#f7c873"), window.getStatusBarColor());
        // One UpdateColors event sets both the status bar colour and mainBackground's
        // ColorDrawable.
        assertEquals(Color.parseColor("#f7c873"), ((ColorDrawable) home.mainBackground.getBackground()).getColor());

        home.tabLayout.getTabAt(2).select();
        AppTestSupport.settle(300);
        assertEquals(2, home.viewPager.getCurrentItem());
        // On tab 2, a VideoFragment, the bar turns black, the mask shows and the coloured
        // background is hidden.
        assertEquals(Color.BLACK, window.getStatusBarColor());
        assertEquals(View.VISIBLE, home.maskView.getVisibility());
        assertEquals(View.GONE, home.mainBackground.getVisibility());

        // 科普 closes the open state: a white bar, and banner colours no longer apply.
        home.tabLayout.getTabAt(1).select();
        AppTestSupport.settle(300);
        assertFalse(home.statusBarOpen);
        assertEquals(Color.WHITE, window.getStatusBarColor());
        BaseApplication.getInstance().sendEvent("UpdateColors", colour);
        assertEquals(Color.WHITE, window.getStatusBarColor());
        Bundle open = new Bundle();
        open.putBoolean("open", true);
        // UpdateOpen with open=true turns the bar transparent even while the 科普 tab is selected.
        BaseApplication.getInstance().sendEvent("UpdateOpen", open);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());

        home.tabLayout.getTabAt(0).select();
        AppTestSupport.settle(300);
        assertTrue(home.statusBarOpen);
        // Back on tab 0, the open state returns along with the default colour, and the mask is
        // hidden again.
        assertEquals(Color.parseColor("#83e9da"), window.getStatusBarColor());
        assertEquals(View.GONE, home.maskView.getVisibility());
    }

    @Test
    public void navigationPopupFollowsItsClickRules() {
        List<Object> sent = new ArrayList<>();
        // A dynamic proxy for IWXAPI. It records the first argument of each sendReq call, returns
        // true from boolean methods, 0 from int methods and null otherwise, so the app sees a
        // working API with no real client behind it.
        WXEntryActivity.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add(args[0]);
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        ActivityController<MainActivity> main = HomeTabs.launch();
        HomeTabs.home(main).navigationIcon.performClick();
        PopupWindow popup = HomeTabs.shownPopup();
        View root = popup.getContentView();

        HomeTabs.click(root, "极速问诊");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("/pages/aiGuide/index?orderType=1", req.path);
        // 极速问诊 sends one WXLaunchMiniProgram request with the aiGuide path and miniprogramType 0.
        assertEquals(0, req.miniprogramType);

        HomeTabs.click(root, "专家问诊");
        assertEquals(LoginPwdActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // While logged out, 专家问诊 starts LoginPwdActivity and leaves the popup open.
        assertTrue(popup.isShowing());

        SP.getInstance().saveLogin("token-1");
        HomeTabs.click(root, "专家问诊");
        String url = HomeTabs.openedPage(HuanzheSimpleWebFragment.class);
        assertTrue(url, url.startsWith(AppTestSupport.backend().baseUrl() + "/ask/expert.html?customersalt="));
        assertFalse(popup.isShowing());
        // Once a login is saved, 专家问诊 opens the page and closes the popup. openedPage consumed
        // that page's intent, so a null here means no second activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
