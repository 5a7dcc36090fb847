package cn.fenvatec.huanzhe.consultation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.fenvatec.huanzhe.R;

import com.dalritec.core.base.BaseApplication;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.notification.RongNotificationInterface;

import java.util.Locale;

import unnamed.NotificationHelper;

public class ConsPushMessageReceiver extends PushMessageReceiver {
    public ConsPushMessageReceiver() {
        super();
    }

    @SuppressWarnings("SameReturnValue")
    public static String getDefaultUrl() {
        return "yl://huanzhe/push/default";
    }

    public static String buildImUrl(String targetId) {
        return String.format(Locale.CHINESE, "yl://huanzhe/push/im?targetId=%s", targetId);
    }

    /**
     * pushData is encoded, so an '&', '=' or '#' inside it stays part of its value.
     */
    public static String buildSysUrl(String targetId, String pushData) {
        return String.format(Locale.CHINESE, "yl://huanzhe/push/sys?targetId=%s&pushData=%s", targetId, Uri.encode(pushData));
    }

    /**
     * Used for conversation types other than private and system; a tap opens whatever activity
     * handles the default URI.
     */
    public static void showDefaultNotification(String title, String text, String ticker) {
        Context ctx = BaseApplication.getInstance().getApplicationContext();
        // With a fixed id, each new default notification replaces the previous one instead of
        // stacking. The private and system variants use 3201 and 4201, so the three kinds never
        // replace each other.
        final int notificationId = 3101;
        Intent clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getDefaultUrl()));
        // The request code equals the notification id, and FLAG_UPDATE_CURRENT keeps a matching
        // existing PendingIntent but gives it this intent's extras.
        PendingIntent sender = PendingIntent.getActivity(ctx, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O a notification needs a channel id, and "FenvaTecHuanzhe" is the one used
        // here.
        final NotificationHelper.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new NotificationHelper.Builder(ctx, "FenvaTecHuanzhe") : new NotificationHelper.Builder(ctx);
        builder.setTitle(title).setSubText(null).setText(text).setTicker(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(sender)
                .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then nothing is shown.
        if (null != mNotificationManager) {
            // 主动销毁原来的通知
            mNotificationManager.cancel(notificationId);
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Same flow as showDefaultNotification, but a tap opens the private-conversation URI for
     * targetId. Because the id is fixed at 3201, a message from a second targetId replaces the
     * first one's notification and its tap target.
     */
    public static void showPrivateNotification(String title, String text, String ticker, String targetId) {
        Context ctx = BaseApplication.getInstance().getApplicationContext();
        final int notificationId = 3201;
        Intent clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildImUrl(targetId)));
        PendingIntent sender = PendingIntent.getActivity(ctx, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationHelper.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new NotificationHelper.Builder(ctx, "FenvaTecHuanzhe") : new NotificationHelper.Builder(ctx);
        builder.setTitle(title).setSubText(null).setText(text).setTicker(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(sender)
                .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            // 主动销毁原来的通知
            mNotificationManager.cancel(notificationId);
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Same flow with id 4201; a tap opens the system URI carrying targetId and the encoded
     * pushData.
     */
    public static void showSystemNotification(String title, String text, String ticker, String targetId, String pushData) {
        Context ctx = BaseApplication.getInstance().getApplicationContext();
        final int notificationId = 4201;
        Intent clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSysUrl(targetId, pushData)));
        PendingIntent sender = PendingIntent.getActivity(ctx, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationHelper.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new NotificationHelper.Builder(ctx, "FenvaTecHuanzhe") : new NotificationHelper.Builder(ctx);
        builder.setTitle(title).setSubText(null).setText(text).setTicker(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(sender)
                .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            // 主动销毁原来的通知
            mNotificationManager.cancel(notificationId);
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Messages arriving through the Huawei and Xiaomi channels return false and get no
        // notification from this class.
        if (pushType == PushType.HUAWEI || pushType == PushType.XIAOMI) {
            return false;
        } else {
            // A null message or empty content also returns false, so only messages with text
            // produce a notification.
            if (null == pushNotificationMessage) return false;

            String pushContent = pushNotificationMessage.getPushContent();
            if (TextUtils.isEmpty(pushContent)) return false;
            String pushData = pushNotificationMessage.getPushData();
            RongPushClient.ConversationType conversationType = pushNotificationMessage.getConversationType();
            if (conversationType == RongPushClient.ConversationType.PRIVATE) {
                // pushContent serves as both title and ticker, and the app name is the body text.
                showPrivateNotification(pushContent, context.getString(R.string.app_name), pushContent, pushNotificationMessage.getTargetId());
            } else if (conversationType == RongPushClient.ConversationType.SYSTEM) {
                showSystemNotification(pushContent, context.getString(R.string.app_name), pushContent, pushNotificationMessage.getTargetId(), pushData);
            } else {
                showDefaultNotification(pushContent, context.getString(R.string.app_name), pushContent);
            }
            // true is returned for every type shown, including the default branch.
            return true;
        }
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // push 通知
        if (null == pushNotificationMessage) return false;

        String targetId = pushNotificationMessage.getTargetId();
        // Unlike arrival, a click also needs a non-empty targetId; a missing targetId or missing
        // content returns false before any activity starts or any notification is cleared.
        if (TextUtils.isEmpty(targetId)) return false;
        String pushContent = pushNotificationMessage.getPushContent();
        if (TextUtils.isEmpty(pushContent)) return false;
        String pushData = pushNotificationMessage.getPushData();

        RongPushClient.ConversationType conversationType = pushNotificationMessage.getConversationType();
        if (conversationType == RongPushClient.ConversationType.PRIVATE) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildImUrl(targetId)));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context given to a receiver is not
            // necessarily an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no installed activity handles the URI, and
            // skipping startActivity then avoids an ActivityNotFoundException.
            if (null != intent.resolveActivity(context.getPackageManager())) {
                context.startActivity(intent);
            }
        } else if (conversationType == RongPushClient.ConversationType.SYSTEM) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSysUrl(targetId, pushData)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != intent.resolveActivity(context.getPackageManager())) {
                context.startActivity(intent);
            }
        }

        // 清除之前保存的消息和通知
        RongNotificationInterface.removeAllNotification(context);

        // For types other than private and system, no activity starts, but notifications are still
        // cleared and true is returned.
        return true;
    }
}
