/*
 * Wraps NotificationCompat.Builder in a chainable builder. Each setter forwards one value to the
 * wrapped builder and returns the same instance, and build turns the settings gathered so far into
 * a Notification. The two-argument constructor makes sure the channel is registered with
 * NotificationManager before the compat builder is bound to that id. The one-argument constructor
 * uses the channel-less compat form.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

/**
 * Builds the app's notifications. The builder with a channel id (Android O and later) creates that
 * channel first if it does not exist, named after the app.
 */
public final class NotificationHelper {
    /**
     * The outer class only hosts Builder and is never instantiated.
     */
    private NotificationHelper() {
    }

    public static final class Builder {
        /**
         * Every setter writes into this builder and build reads from it, so one Builder gathers
         * all settings before the notification is made.
         */
        private final NotificationCompat.Builder builder;

        /**
         * NotificationCompat's constructor without a channel id is deprecated; the warning is
         * suppressed for this call.
         */
        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        public Builder(Context context, String channelId) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when the id is not yet registered, so an existing
            // channel keeps its name and importance. A null manager skips creation, but the
            // builder still targets the id.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                // The channel's visible name is the app label, loaded through the PackageManager.
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(
                        new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public Builder setTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setSubText(CharSequence subText) {
            builder.setSubText(subText);
            return this;
        }

        public Builder setText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setSmallIcon(int resId) {
            builder.setSmallIcon(resId);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Builds from the current settings; later setter calls affect only the notifications built
         * after them.
         */
        public Notification build() {
            return builder.build();
        }
    }
}
