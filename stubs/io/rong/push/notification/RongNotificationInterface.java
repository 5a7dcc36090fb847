// Stand-in for RongCloud push's RongNotificationInterface (io.rong.push.notification); only
// removeAllNotification is used: it clears the app's shown push notifications.
package io.rong.push.notification;

import android.app.NotificationManager;
import android.content.Context;

public class RongNotificationInterface {
    public static void removeAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
