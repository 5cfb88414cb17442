/*
 * Stand-in for androidx.core's NotificationCompat (an AAR that Maven puts on no class path):
 * only the Builder members the project sets, built through android.app.Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static class Builder {
        private final Context context;
        private final String channelId;
        public final Notification notification = new Notification();
        public CharSequence contentTitle;
        public CharSequence contentText;
        public PendingIntent contentIntent;
        public PendingIntent fullScreenIntent;
        public RemoteViews contentView;
        public RemoteViews bigContentView;
        public RemoteViews headsUpContentView;
        public int priority;
        public int color;
        public int visibility;
        public boolean showWhen = true;
        public String category;
        public String groupKey;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            notification.when = System.currentTimeMillis();
        }

        public static CharSequence limitCharSequenceLength(CharSequence text) {
            return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
        }

        /**
         * Returns nothing in this stub, unlike NotificationCompat.Builder, whose setters return
         * the builder for chaining.
         */
        public void setSound(Uri sound) {
            notification.sound = sound;
        }

        public void setFlag(int mask, boolean value) {
            notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
        }

        public Notification build() {
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent)
                    .setSmallIcon(notification.icon).setPriority(priority).setColor(color)
                    .setVisibility(visibility).setShowWhen(showWhen).setWhen(notification.when)
                    .setCategory(category).setGroup(groupKey)
                    .setCustomContentView(contentView).setCustomBigContentView(bigContentView)
                    .setCustomHeadsUpContentView(headsUpContentView);
            if (fullScreenIntent != null) {
                builder.setFullScreenIntent(fullScreenIntent, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
            }
            // Of the fields set directly on notification, only flags, sound and vibrate are
            // carried into the built one (plus when, icon and deleteIntent through the builder),
            // unlike the library, which copies the rest as well.
            Notification built = builder.build();
            built.flags |= notification.flags;
            built.sound = notification.sound;
            built.vibrate = notification.vibrate;
            return built;
        }
    }
}
