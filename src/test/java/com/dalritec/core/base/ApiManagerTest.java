/*
 * Drives BaseActivity.request from a GuideActivity against the shared test backend and records
 * every ResponseCallback event in an Answer. The call helper sends a request and polls until the
 * callback has logged more than two steps, as in the request, waiting, response sequence asserted
 * for the wrong code. The first test covers sending a code, a wrong login, a right login, and a
 * user call made before and after the session token is handed over. The second removes the active
 * network and checks that only onNoNetwork fires and nothing reaches the backend.
 */
package com.dalritec.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.main.GuideActivity;
import cn.fenvatec.huanzhe.result.LoginCodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiCall;
import unnamed.ResponseCallback;

/** The request path: BaseActivity.request through ApiManager to the backend and back to ResponseCallback. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /**
     * A fixed test number; the backend reports the last code it issued for it through lastCode.
     */
    private static final String PHONE = "13900000017";

    @BeforeClass
    public static void backend() {
        AppTestSupport.backend();
    }

    @Test
    public void successAndFailureResultsWithTheSessionToken() {
        BaseActivity<?> page = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Sending first makes the backend hold a code for PHONE, which the correct login later
        // reads back.
        Answer<YLResult> sent = call(page, "SendVerificationCode", Map.of("mobile", PHONE));
        assertTrue(sent.result.isSuccess());
        // A wrong code still arrives through onResponse and not onFailure; the failure shows up
        // only in the result's success flag and its message.
        Answer<YLResult> wrong = call(page, "appMobileLogin", Map.of("mobile", PHONE, "code", "x"));
        assertEquals("[request, waiting, response]", wrong.steps.toString());
        assertFalse(wrong.result.isSuccess());
        assertEquals("验证码错误", wrong.result.getMsg());

        // lastCode returns the code issued to PHONE, so this login succeeds; T is inferred from
        // the target variable, so the same helper yields a LoginCodeResult here.
        Answer<LoginCodeResult> login = call(page, "appMobileLogin", Map.of("mobile", PHONE, "code", AppTestSupport.backend().lastCode(PHONE)));
        assertTrue(login.result.isSuccess());
        // The user's calls need the session token, which every request carries once logged in.
        Answer<YLResult> home = call(page, "getUserHomeData", Map.of());
        // A successful login by itself does not authorise later calls; getUserHomeData fails until
        // onLoginSuccess is given the token.
        assertFalse(home.result.isSuccess());
        YLHuanzheApplication.onLoginSuccess(login.result.getData().getToken());
        home = call(page, "getUserHomeData", Map.of());
        assertTrue(home.result.isSuccess());
    }

    @Test
    public void noNetworkAnswersAtOnceWithoutSending() {
        BaseActivity<?> page = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // With no active network info, request must stop before anything is sent.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Answer<YLResult> answer = new Answer<>();
        page.request(AppCBSApi.class, "SendVerificationCode", Map.of("mobile", "13900000018"), false, answer);
        // There is no event to poll for here, so the test waits a fixed 300 ms and then checks
        // that noNetwork was the only step.
        AppTestSupport.settle(300);
        assertEquals("[noNetwork]", answer.steps.toString());
        // A different number from PHONE keeps this check clear of codes issued in the other test;
        // null means no code was ever sent for it.
        assertNull(AppTestSupport.backend().lastCode("13900000018"));
    }

    private static <T> Answer<T> call(BaseActivity<?> page, String method, Map<String, String> params) {
        Answer<T> answer = new Answer<>();
        page.request(AppCBSApi.class, method, params, true, answer);
        // The method name is the assertion message, so a timeout names the call that hung; 5
        // seconds allows for one round trip to the backend.
        assertTrue(method, AppTestSupport.waitFor(() -> answer.steps.size() > 2, 5000));
        return answer;
    }

    /**
     * Records each callback as a step string, in call order, and keeps the last result; a failure
     * step includes the throwable's text so an unexpected failure shows up in the step list.
     */
    private static class Answer<T> implements ResponseCallback<T> {
        final List<String> steps = new ArrayList<>();
        T result;

        @Override public void onRequest(ApiCall<T> call) { steps.add("request"); }
        @Override public void onWaiting(ApiCall<T> call) { steps.add("waiting"); }
        @Override public void onResponse(ApiCall<T> call, T result) { steps.add("response"); this.result = result; }
        @Override public void onFailure(ApiCall<T> call, Throwable t) { steps.add("failure " + t); }
        @Override public void onNoNetwork(ApiCall<T> call) { steps.add("noNetwork"); }
    }
}
