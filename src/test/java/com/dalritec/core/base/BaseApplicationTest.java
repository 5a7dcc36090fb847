/*
 * Sets up two live LoginPwdActivity pages with a Listening fragment added to the first. A third
 * page gets its own fragment and is then destroyed. One LoginSuccess event is sent from a
 * background thread. The assertions check that the live fragment receives the key and the very
 * same Bundle on the main looper, that both live activities end up finishing, and that the
 * destroyed page's fragment receives nothing.
 */
package com.dalritec.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.uc.LoginPwdActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The event bus: one sender reaches every live activity and fragment, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void oneEventReachesEveryListener() throws Exception {
        LoginPwdActivity first = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        LoginPwdActivity second = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        Listening fragment = new Listening();
        // commitNow attaches the fragment synchronously, so it is in place before the event is
        // sent rather than waiting on a pending transaction.
        first.getSupportFragmentManager().beginTransaction().add(fragment, "listening").commitNow();
        Listening gone = new Listening();
        ActivityController<LoginPwdActivity> closed = Robolectric.buildActivity(LoginPwdActivity.class).setup();
        closed.get().getSupportFragmentManager().beginTransaction().add(gone, "gone").commitNow();
        // Destroying this page after its fragment was attached is what checks that receivers on
        // destroyed pages are skipped.
        closed.pause().stop().destroy();

        Bundle data = new Bundle();
        // The sender is a plain thread that is joined, so delivery to the fragment has to be
        // posted to the main looper, which the test then polls for.
        Thread sender = new Thread(() -> BaseApplication.getInstance().sendEvent("LoginSuccess", data));
        sender.start();
        sender.join();
        // Allows up to 2 seconds for the posted delivery to run.
        assertTrue(AppTestSupport.waitFor(() -> !fragment.events.isEmpty(), 2000));
        assertEquals(List.of("LoginSuccess"), fragment.events);
        assertSame(Looper.getMainLooper(), fragment.looper);
        assertSame(data, fragment.data);
        // LoginSuccess also makes each live LoginPwdActivity finish.
        assertTrue(first.isFinishing() && second.isFinishing());
        assertTrue(gone.events.isEmpty());
    }

    /**
     * Records the key, the bundle and the looper of the thread that ran onReceiveEvent; the class
     * is public static with a no-argument constructor, as fragments require.
     */
    public static class Listening extends BaseFragment<Object> {
        final List<String> events = new ArrayList<>();
        Bundle data;
        Looper looper;

        @Override
        public void onReceiveEvent(String key, Bundle data) {
            events.add(key);
            this.data = data;
            looper = Looper.myLooper();
        }
    }
}
