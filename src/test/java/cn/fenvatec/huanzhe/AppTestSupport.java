package cn.fenvatec.huanzhe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.fenvatec.huanzhe.stub.BackendServer;

import java.util.function.BooleanSupplier;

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
