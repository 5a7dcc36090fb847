/*
 * Exercises WXEntryActivity against the test backend that AppTestSupport provides for the class.
 * It checks that launchMiniProgram creates the static api when none exists. It then rebuilds the
 * device state, a stopped MainActivity behind a login page, and delivers a SendAuth response
 * carrying a code. The test waits until the session is logged in and the web fragment's
 * loadingDialog is gone, and checks the toast text for a denied share response. Each
 * WXEntryActivity is expected to be finishing after onResp.
 */
package cn.fenvatec.huanzhe.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.uc.UCLoginFragment;

import com.dalritec.core.base.FragmentContainerActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginConstants;

/** WeChat's answers to WXEntryActivity, and the login WxLoginDialog makes of an auth code. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @BeforeClass
    public static void backend() {
        // Runs before any activity is built, so requests made from the auth code reach the test
        // backend.
        AppTestSupport.backend();
    }

    @Test
    public void authResponseLogsInThroughWxLoginDialogAndErrorsShowTips() {
        // A mini program launched first registers the app with WeChat itself.
        WXEntryActivity.api = null;
        // With api cleared just above, a non-null api afterwards can only have come from
        // launchMiniProgram; the bundle carries the program name under wx_mp_name.
        Bundle program = new Bundle();
        program.putString("wx_mp_name", "gh_doctor");
        WXEntryActivity.launchMiniProgram(program);
        assertNotNull(WXEntryActivity.api);

        // As on a device: MainActivity, on the doctor tab, is stopped behind the login page.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("SelectTabTip", "Doctor")).setup().pause().stop();
        // The login page is a FragmentContainerActivity that gets its fragment class and argument
        // bundle through the FragmentClass and FragmentArgs extras, with the login URL as the page
        // to load.
        Bundle args = new Bundle();
        args.putString("BaseWebFragment.LoadUrl", LoginConstants.LOGIN_REQUEST);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("FragmentClass", UCLoginFragment.class.getName()).putExtra("FragmentArgs", args);
        FragmentContainerActivity login = Robolectric.buildActivity(FragmentContainerActivity.class, page).setup().get();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code-demo";
        // The login started from the code finishes asynchronously, so the activity is already
        // finishing while the test polls for up to 15 seconds for the logged-in flag and a cleared
        // loadingDialog.
        entry.onResp(auth);
        assertTrue(entry.isFinishing());
        assertTrue(AppTestSupport.waitFor(() -> SP.getInstance().isLoggedIn() && HuanzheSimpleWebFragment.loadingDialog == null, 15000));
        // The next activity is started by the login page, not by the stopped MainActivity: a new
        // MainActivity opened on the UC tab, after which the login page finishes.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("UC", main.getStringExtra("SelectTabTip"));
        assertTrue(login.isFinishing());

        WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        // A share response goes through the same onResp, and this error code produces the denial
        // tip string as a toast.
        share.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.onResp(share);
        assertEquals(denied.getString(R.string.tip_wx_errcode_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }
}
