/*
 * Posts a notification whose collapsed and expanded views both show an image loaded from a file
 * path, and which opens the main activity when tapped. On Android O and later it first makes sure
 * the configured channel exists: silent, without vibration or badge, and optionally placed in a
 * channel group. It returns false without posting when no bitmap can be loaded, and true after
 * posting under config.id.
 */
package app.shift.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.R;

import androidx.core.app.NotificationCompat;

public abstract class WeekBitmapNotifier {
  public static final boolean postWeekBitmap(Context context, String bitmapPath, BitmapNotificationConfig config) {
    context.getClass();
    int notificationId = config.id;
    String channelId = config.channelId;
    int notifImportance = config.importance;
    channelSetup:
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Object systemService = context.getSystemService("notification");
      systemService.getClass();
      NotificationManager nm = (NotificationManager) systemService;
      String channelName = config.channelName;
      String groupId = config.groupId;
      int importance = notifImportance;
      NotificationChannel existing = nm.getNotificationChannel(channelId);
      if (existing != null) {
        // Keep the existing channel unless it must be recreated at a lower importance
        if (!config.recreateSilent || existing.getImportance() <= importance) {
          break channelSetup;
        }
        // Deleting is the only route to a lower importance, because an app cannot lower the
        // importance of an existing channel; the channel created below uses the configured
        // importance.
        nm.deleteNotificationChannel(channelId);
        Log.d("WeekBitmapNotification", "Deleted higher-importance channel, will recreate silent (LOW)");
      }
      try {
        // The group is created only on API 28 and later and only when it is absent; a failure is
        // logged, and channel creation continues regardless.
        if (groupId != null && Build.VERSION.SDK_INT >= 28 && nm.getNotificationChannelGroup(groupId) == null) {
          nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, channelName));
        }
      } catch (Exception e) {
        Log.w("WeekBitmapNotification", "Failed to create channel group: " + e.getMessage());
        groupId = null;
      }
      // Below API 28, or when the group could not be created, the channel goes without a group.
      if (Build.VERSION.SDK_INT < 28) groupId = null;
      NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
      channel.setDescription(config.channelDescription);
      channel.setShowBadge(false);
      channel.setLockscreenVisibility(1);
      // Sound and vibration are cleared on the channel itself, because on O and later the
      // channel's settings govern them.
      channel.setSound(null, null);
      channel.enableVibration(false);
      if (groupId != null) {
        channel.setGroup(groupId);
      }
      nm.createNotificationChannel(channel);
      Log.d("WeekBitmapNotification", "Channel created (importance=" + importance + ", silent): " + channelId);
    }
    Bitmap bitmap = null;
    if (bitmapPath != null && bitmapPath.length() != 0) {
      bitmap = BitmapFactory.decodeFile(bitmapPath);
    }
    // A null or empty path and a file that BitmapFactory cannot decode both end here, before any
    // views are built.
    if (bitmap == null) {
      Log.w("WeekBitmapNotification", "No usable bitmap for " + channelId + " — skipping post");
      return false;
    }
    String collapsedPackageName = context.getPackageName();
    RemoteViews collapsedViews = new RemoteViews(collapsedPackageName, R.layout.notification_week_bitmap);
    collapsedViews.setImageViewBitmap(R.id.notification_bitmap_image, bitmap);
    String expandedPackageName = context.getPackageName();
    RemoteViews expandedViews = new RemoteViews(expandedPackageName, R.layout.notification_week_bitmap);
    expandedViews.setImageViewBitmap(R.id.notification_bitmap_image, bitmap);
    if (Build.VERSION.SDK_INT < 31) {
      // A 6 dp inset converted to pixels and truncated; for example, density 2.75 gives 16 px.
      int pad = (int) (((float) 6) * context.getResources().getDisplayMetrics().density);
      collapsedViews.setViewPadding(R.id.notification_bitmap_root, pad, pad, pad, pad);
      expandedViews.setViewPadding(R.id.notification_bitmap_root, pad, pad, pad, pad);
    }
    Intent launchIntent = new Intent(context, MainActivity.class);
    launchIntent.setAction("android.intent.action.MAIN");
    launchIntent.addCategory("android.intent.category.LAUNCHER");
    launchIntent.addFlags(872415232);
    // Request code 30001 and the same intent make every call refer to the same PendingIntent.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 30001, launchIntent, 201326592);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
    Notification builderNotification = builder.notification;
    builderNotification.icon = R.drawable.ic_notification_small;
    builder.contentView = collapsedViews;
    builder.bigContentView = expandedViews;
    builder.setFlag(2, true);
    builder.setFlag(16, false);
    builder.priority = 0;
    builder.category = "status";
    builder.groupKey = config.groupKey;
    builder.visibility = 1;
    builder.contentIntent = contentIntent;
    builder.setFlag(8, true);
    builder.setSound(null);
    builderNotification.vibrate = null;
    Notification notification = builder.build();
    notification.getClass();
    Object systemService = context.getSystemService("notification");
    systemService.getClass();
    NotificationManager nm = (NotificationManager) systemService;
    // Posting again with the same id replaces the earlier notification rather than adding another.
    nm.notify(notificationId, notification);
    Log.d("WeekBitmapNotification", "Bitmap notification posted (expandable, id=" + notificationId + ")");
    return true;
  }
}
