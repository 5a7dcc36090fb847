package cn.fenvatec.huanzhe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.stub.BackendServer;

import com.dalritec.core.base.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests: the stand-in backend on this machine (the app's base URL points at it) and
 * waiting for replies that arrive on other threads while the main looper runs.
 */
public final class AppTestSupport {

    private static BackendServer backend;

    private AppTestSupport() {}

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("huanzhe.base.url", backend.baseUrl());
        }
        return backend;
    }

    /** Signs in the backend's user 13800000001 by SMS code, as the login page does; returns the token. */
    public static String login() {
        String token = login("13800000001").get("token").getAsString();
        SP.getInstance().saveLogin(token);
        return token;
    }

    /** Signs this number in at the backend by SMS code; returns the reply's data (token, cuid, is_new). */
    public static JsonObject login(String mobile) {
        post("SendVerificationCode", "mobile=" + mobile);
        String reply = post("appMobileLogin", "mobile=" + mobile + "&code=" + backend().lastCode(mobile));
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    private static String post(String method, String form) {
        Request request = new Request.Builder().url(backend().baseUrl() + "/api/" + method)
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the fragment page as the app does (FragmentContainerActivity.start) and sets up the activity it started. */
    public static ActivityController<FragmentContainerActivity> openPage(Class<? extends Fragment> page, Bundle args) {
        FragmentContainerActivity.start(RuntimeEnvironment.getApplication(), page, args);
        return Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for the given time, so that pending replies arrive. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }
}
