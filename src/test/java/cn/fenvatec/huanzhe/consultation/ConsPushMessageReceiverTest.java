/*
 * Robolectric test of the push path for messages: an arrived broadcast makes the app show a
 * notification, and its tap intent goes through BrowserRouteActivity to MainActivity with the
 * PushType and PushTargetId extras that MainActivity uses to open a page. A clicked broadcast
 * starts the same tap intent and clears the notification. A system message uses its own
 * notification id and passes its push data on unchanged.
 */
package cn.fenvatec.huanzhe.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.main.BrowserRouteActivity;
import cn.fenvatec.huanzhe.main.MainActivity;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed IM message shows a notification whose tap, like a click, opens that conversation. */
@RunWith(RobolectricTestRunner.class)
public class ConsPushMessageReceiverTest {

    @Test
    public void pushedImMessageNotificationOpensConversation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A saved login is set before the broadcast, so the message arrives in a logged-in
        // session.
        SP.getInstance().saveLogin("token-of-a-session");
        PushNotificationMessage message = new PushNotificationMessage();
        message.setPushContent("医生回复了您");
        message.setTargetId("doctor42");
        message.setConversationType(RongPushClient.ConversationType.PRIVATE);
        // The broadcast names this app's package, so it reaches the app's own receiver.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .setPackage(app.getPackageName()).putExtra("message", message));
        AppTestSupport.settle(50);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // IM messages are expected under notification id 3201, with the push content as the title.
        Notification shown = shadowOf(manager).getNotification(3201);
        assertEquals("医生回复了您", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("yl://huanzhe/push/im?targetId=doctor42", tap.getDataString());
        assertEquals(BrowserRouteActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        BrowserRouteActivity route = Robolectric.buildActivity(BrowserRouteActivity.class, tap).setup().get();
        // The route screen hands over to MainActivity and finishes, leaving only MainActivity in
        // the task.
        Intent main = shadowOf(route).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("IM", main.getStringExtra("PushType"));
        assertEquals("doctor42", main.getStringExtra("PushTargetId"));
        assertTrue(route.isFinishing());

        // A click delivered by the push client takes the same path as a tap on the notification.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED)
                .setPackage(app.getPackageName()).putExtra("message", message));
        AppTestSupport.settle(50);
        assertEquals(tap.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        // After the click no notification is left showing.
        assertEquals(0, shadowOf(manager).size());

        // A system message's data reaches the message page whole.
        message.setConversationType(RongPushClient.ConversationType.SYSTEM);
        // The data holds "&" and "#", which must survive the trip through the link unchanged.
        message.setPushData("type=order&id=7#top");
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .setPackage(app.getPackageName()).putExtra("message", message));
        AppTestSupport.settle(50);
        // System messages use notification id 4201, apart from the IM id.
        tap = shadowOf(shadowOf(manager).getNotification(4201).contentIntent).getSavedIntent();
        route = Robolectric.buildActivity(BrowserRouteActivity.class, tap).setup().get();
        assertEquals("type=order&id=7#top", shadowOf(route).getNextStartedActivity().getStringExtra("PushData"));
    }
}
