/*
 * Tests the settings page reached from the My tab. openSettings opens MainActivity on the My tab,
 * taps the settings item and builds the container activity from the intent that was started. The
 * first test checks the version toast, exit, and logoff twice: once with a session token the
 * backend does not know, which is refused, and once for a freshly registered user, whose account
 * is then removed. The second opens the help panel three times, checking the dial, message and
 * cancel actions and that each one closes the panel. confirmLogoff and helpAction wrap the taps on
 * the logoff dialog and the help panel.
 */
package cn.fenvatec.huanzhe.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.base.SP;

import com.dalritec.core.base.FragmentContainerActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginConstants;
import unnamed.LogoffDialog;

/** Settings' exit and logoff, the help panel, both from the My tab's settings item. */
@RunWith(RobolectricTestRunner.class)
public class UCSettingTest {

    @BeforeClass
    public static void backend() {
        // Starts the stub backend once, before any activity of the class is built.
        AppTestSupport.backend();
    }

    /** MainActivity's My tab, its settings item, and the page that opens. */
    public static FragmentContainerActivity openSettings() {
        UCHomeFragment uc = UCHomeTest.openMyTab();
        uc.findView(R.id.uc_setting).performClick();
        Intent intent = shadowOf(uc.requireActivity()).getNextStartedActivity();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // The page fragment of the built container must be the settings fragment.
        assertTrue(page.getPageFragment() instanceof UCSettingFragment);
        return page;
    }

    @Test
    public void exitAndLogoffEndTheSession() {
        // Any token string counts as logged in locally, so exit and logoff are shown even though
        // the backend does not know this one.
        YLHuanzheApplication.onLoginSuccess("t5-session");
        FragmentContainerActivity page = openSettings();
        View exit = page.findViewById(R.id.exit_action), logoff = page.findViewById(R.id.logoff);
        assertEquals(View.VISIBLE, exit.getVisibility());
        page.findViewById(R.id.version_click).performClick();
        // The version check replies asynchronously, so the latest toast is polled until it
        // matches.
        assertTrue(AppTestSupport.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
        exit.performClick();
        // Exit clears the login and hides both exit and logoff on the open page, without
        // rebuilding it.
        assertFalse(SP.getInstance().isLoggedIn());
        assertEquals(View.GONE, exit.getVisibility());
        assertEquals(View.GONE, logoff.getVisibility());

        // The server refuses to close an account it does not know: the session stays.
        YLHuanzheApplication.onLoginSuccess("t5-session");
        // Logging in while the page is open makes logoff visible again.
        assertEquals(View.VISIBLE, logoff.getVisibility());
        confirmLogoff(page);
        assertTrue(AppTestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(SP.getInstance().isLoggedIn());
        // On the refused logoff the session stays and the page stays open.
        assertFalse(page.isFinishing());

        // login registers or signs in the number on the backend and returns its JSON, with token,
        // cuid and is_new.
        JsonObject user = AppTestSupport.login("13655554444");
        YLHuanzheApplication.onLoginSuccess(user.get("token").getAsString());
        confirmLogoff(page);
        // A logoff the backend accepts finishes the settings page and ends the session.
        assertTrue(AppTestSupport.waitFor(page::isFinishing, 10000));
        assertFalse(SP.getInstance().isLoggedIn());
        // The account is gone: the number signs up again as a new user.
        JsonObject again = AppTestSupport.login("13655554444");
        assertTrue(again.get("is_new").getAsBoolean());
        // A new cuid for the same number shows the old account was removed and a new one created.
        assertNotEquals(user.get("cuid"), again.get("cuid"));
    }

    private static void confirmLogoff(FragmentContainerActivity page) {
        page.findViewById(R.id.logoff_click).performClick();
        // settle lets the dialog fragment be added to the page fragment's child manager before it
        // is looked up by tag.
        AppTestSupport.settle(100);
        LogoffDialog dialog = (LogoffDialog) page.getPageFragment().getChildFragmentManager().findFragmentByTag("UCLogoffDialog");
        dialog.requireView().findViewById(R.id.logoff_confirm).performClick();
    }

    @Test
    public void helpPanelCallsMessagesAndCancels() {
        FragmentContainerActivity page = openSettings();
        helpAction(page, R.id.call);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is tel: followed by the service number kept in SP.
        assertEquals("tel:" + SP.SERVICE_PHONE, dial.getDataString());

        helpAction(page, R.id.message);
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginPwdActivity.class.getName(), login.getComponent().getClassName());
        // Messaging while logged out goes through the login screen, with the message page as the
        // return URL.
        assertEquals(LoginConstants.MESSAGE_URL, login.getStringExtra("url"));

        helpAction(page, R.id.cancel);
        // Cancel starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Opens the help panel from the customer service row, taps an action and sees the panel close. */
    private static void helpAction(FragmentContainerActivity page, int action) {
        page.findViewById(R.id.service_click).performClick();
        AppTestSupport.settle(50);
        Fragment panel = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UCHelpContentFragment).findFirst().get();
        panel.requireView().findViewById(action).performClick();
        AppTestSupport.settle(50);
        // Each action must also remove the panel from the activity's fragment manager.
        assertFalse(page.getSupportFragmentManager().getFragments().contains(panel));
    }
}
