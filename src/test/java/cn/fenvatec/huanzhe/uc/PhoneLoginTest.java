/*
 * Runs the phone login end to end against the stub backend. SP.startLogin starts LoginPwdActivity
 * carrying a return URL; the test builds that activity from the started intent, checks the empty
 * and malformed number toasts, accepts the agreement and follows the intent to
 * VerificationCodeActivity. That screen asks the backend for a code when it opens; the test reads
 * the issued code back from the backend, enters a wrong code and then the right one, and listens
 * on the application's events for LoginSuccess. On success both login screens finish and a web
 * page opens on the return URL.
 */
package cn.fenvatec.huanzhe.uc;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.stub.BackendServer;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.FragmentContainerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SP.startLogin, LoginPwdActivity's checks and agreement, VerificationCodeActivity against the backend. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * Eleven digits; its first ten are used below to fail the format check.
     */
    private static final String PHONE = "13900000514";
    /**
     * Kept from the class setup so the test can read the code the backend issued for the number.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void backend() {
        backend = AppTestSupport.backend();
    }

    @Test
    public void phoneLoginWithTheIssuedCode() {
        Application app = RuntimeEnvironment.getApplication();
        // The return URL travels through both screens and must be loaded once login succeeds.
        String returnUrl = backend.baseUrl() + "/customer/back.html";
        SP.getInstance().startLogin(app, returnUrl);
        // startLogin only starts an intent; Robolectric does not build the activity, so it is
        // built here from that intent.
        LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        login.binding.nextButton.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login.binding.phoneEdit.setText(PHONE.substring(0, 10));
        login.binding.nextButton.performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());

        // Unticked: the agreement pops up; agreeing goes on to the code screen.
        login.binding.phoneEdit.setText(PHONE);
        login.binding.nextButton.performClick();
        // Idling 60 ms lets the agreement dialog be added; while it waits for consent no activity
        // has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertNull(shadowOf(login).getNextStartedActivity());
        login.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ServiceAgreementFragment)
                .findFirst().get().requireView().findViewById(R.id.btn_agree).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phone"));
        assertEquals(returnUrl, next.getStringExtra("url"));

        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, next).setup().get();
        TextView send = verify.findViewById(R.id.tv_send), error = verify.findViewById(R.id.tv_error), six = verify.findViewById(R.id.tv_six);
        TextView input = verify.findViewById(R.id.et_code);
        // The backend recording a code and the send button turning disabled together show the
        // request has completed.
        assertTrue(AppTestSupport.waitFor(() -> backend.lastCode(PHONE) != null && !send.isEnabled(), 10000));
        String code = backend.lastCode(PHONE);

        List<String> events = new ArrayList<>();
        BaseApplication.EventListener listener = (key, data) -> events.add(key);
        BaseApplication.getInstance().addEventListener(listener);
        try {
            // The wrong code is derived from the real one: add 1, wrap at a million and pad to six
            // digits, so 123456 becomes 123457 and 999999 becomes 000000.
            input.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
            assertTrue(AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
            assertEquals("验证码错误", error.getText().toString());
            // After a wrong code the sixth digit box is marked selected and no login is saved.
            assertTrue(six.isSelected());
            assertFalse(SP.getInstance().isLoggedIn());

            input.setText(code);
            // The sixth box shows the last digit of the six-digit code, which substring(5) picks
            // out.
            assertEquals(code.substring(5), six.getText().toString());
            assertTrue(AppTestSupport.waitFor(() -> SP.getInstance().isLoggedIn(), 10000));
        } finally {
            // Removed in finally so the listener does not stay on the application when an
            // assertion fails.
            BaseApplication.getInstance().removeEventListener(listener);
        }
        // The listener records only event keys, so this checks that LoginSuccess was sent at least
        // once.
        assertTrue(events.contains("LoginSuccess"));
        assertTrue(verify.isFinishing());
        assertTrue(login.isFinishing());
        Intent page = shadowOf(verify).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), page.getComponent().getClassName());
        // The opened page's URL begins with the return URL given to startLogin.
        assertTrue(loadUrl(page).startsWith(returnUrl));
    }
}
