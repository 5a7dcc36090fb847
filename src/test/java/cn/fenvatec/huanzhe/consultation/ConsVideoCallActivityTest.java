/*
 * Robolectric test of ConsVideoCallActivity with a video call: the audio chat view stays hidden,
 * and about 5 s after connecting the activity asks the backend for the call's service time and
 * stores it in CallTimer.
 */
package cn.fenvatec.huanzhe.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CallTimer;

/** A connected call asks the backend for its service time 5 s later and sets the call timer. */
@RunWith(RobolectricTestRunner.class)
public class ConsVideoCallActivityTest {

    @Test
    public void callTimerSetFromBackendAfterDelay() {
        // The service-time request is made in a logged-in session.
        AppTestSupport.login();
        // CallTimer is reset to 0 so any value above 0 can only come from this call's request.
        CallTimer.getInstance().setServiceSeconds(0);
        // The nanoTime suffix gives each run its own call id, so the backend treats it as a new
        // call.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), ConsVideoCallActivity.class)
                .putExtra("callId", "call-" + System.nanoTime()).putExtra("targetId", "doctor42")
                .putExtra("mediaType", "video");
        ConsVideoCallActivity activity = Robolectric.buildActivity(ConsVideoCallActivity.class, call).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rc_voip_audio_chat).getVisibility());

        // At 4.9 s the request must not have been made yet, checked after 300 ms for anything
        // already in flight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900)); // connected, not yet asked
        AppTestSupport.settle(300);
        assertEquals(0, CallTimer.getInstance().getServiceSeconds());
        // Another 200 ms passes the 5 s mark, and the answer then arrives asynchronously within
        // the 5 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AppTestSupport.waitFor(() -> CallTimer.getInstance().getServiceSeconds() > 0, 5000));
        assertEquals(900, CallTimer.getInstance().getServiceSeconds()); // the backend's full time for a new call
    }
}
