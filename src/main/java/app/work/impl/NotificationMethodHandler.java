/*
 * Serves notification requests and database setup, with the constructor's kind choosing the
 * behaviour. As a SupportSQLiteOpenHelper.Factory, create opens a FrameworkSQLiteOpenHelper for a
 * configuration's database name. onMethodCall routes by kind: 1 posts or cancels bitmap
 * notifications through WeekBitmapNotifier, and 2 builds, posts or cancels the native week
 * notification from RemoteViews with a text fallback. Any other kind refreshes or cancels the
 * current and next shift notification. Each path replies through result, with success carrying
 * the reply and notImplemented used when the method name matches nothing.
 */
package app.work.impl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import ir.zalbenix.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.shift.notification.BitmapNotificationConfig;
import app.shift.notification.CurrentNextShiftNotification;
import app.shift.notification.NativePalette;
import app.shift.notification.NativePalettes;
import app.shift.notification.NotificationCheckTask;
import app.shift.notification.WeekBitmapNotifier;
import app.shift.notification.WeekNotifications;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.core.app.NotificationCompat;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

public final class NotificationMethodHandler implements SupportSQLiteOpenHelper.Factory, MethodChannel.MethodCallHandler {
   public final int kind;
   public final Context context;

   public NotificationMethodHandler(Context context, int kind) {
      this.kind = kind;
      this.context = context;
   }

   @Override
   public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config) {
      String name = config.name;
      SupportSQLiteOpenHelper.Callback options = config.callback;

      // An empty name is treated like null: both throw IllegalArgumentException.
      if (name != null && name.length() != 0) {
         return new FrameworkSQLiteOpenHelper(this.context, name, options, true, true);
      } else {
         throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
      }
   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      Context context = this.context;
      String action;
      // kind is set once in the constructor, so an instance only ever handles one of the three
      // method sets.
      switch (this.kind) {
         case 1: {
            action = call.method;
            // A null method name skips the switch and, like an unknown name, ends at c.
            if (action != null) {
               // 20102 is also the fixed week bitmap id, so cancelBitmapNotification with no
               // notificationId removes the same notification as cancelWeekBitmapNotification.
               int notificationId = 20102;
               switch (action) {
                  case "cancelBitmapNotification": {
                     // A given notificationId replaces the default; for example, 7 cancels
                     // notification 7 instead of 20102.
                     Integer requestedId = (Integer) call.argument("notificationId");
                     if (requestedId != null) {
                        notificationId = requestedId;
                     }
                     ((NotificationManager) context.getSystemService("notification")).cancel(notificationId);
                     Log.d("WeekBitmapNotification", "Bitmap notification cancelled (id=" + notificationId + ")");
                     result.success(Boolean.TRUE);
                     return;
                  }
                  case "cancelWeekBitmapNotification": {
                     ((NotificationManager) context.getSystemService("notification")).cancel(20102);
                     Log.d("WeekBitmapNotification", "Bitmap notification cancelled (id=20102)");
                     result.success(Boolean.TRUE);
                     return;
                  }
                  case "postBitmapNotification": {
                     String bitmapPath = (String) call.argument("bitmapPath");
                     Integer nid = (Integer) call.argument("notificationId");
                     int notificationId2 = nid != null ? nid : notificationId;
                     String channelId = (String) call.argument("channelId");
                     String channelName = (String) call.argument("channelName");

                     boolean posted;

                     // Both channelId and channelName are required; if either is missing, nothing
                     // is posted and false is returned.
                     if (channelId != null && channelName != null) {
                        String channelDesc = (String) call.argument("channelDescription");
                        // A missing description falls back to the channel name, and a missing
                        // importance falls back to 2.
                        if (channelDesc == null) {
                           channelDesc = channelName;
                        }

                        Integer importanceInt = (Integer) call.argument("channelImportance");
                        int importance = importanceInt != null ? importanceInt : 2;

                        String channelGroup = (String) call.argument("channelGroupId");
                        String groupKey = (String) call.argument("groupKey");

                        // A missing groupKey becomes a fixed default, so posts without one share
                        // that group; channelGroupId may stay null.
                        groupKey = (groupKey != null) ? groupKey : "shift_plus2_status_bar";

                        // bitmapPath is forwarded as given, even when null.
                        posted = WeekBitmapNotifier.postWeekBitmap(context, bitmapPath,
                                new BitmapNotificationConfig(
                                        notificationId2,
                                        channelId,
                                        channelName,
                                        channelDesc,
                                        importance,
                                        channelGroup,
                                        groupKey,
                                        128));
                     } else {
                        posted = false;
                     }
                     result.success(Boolean.valueOf(posted));
                     return;
                  }
                  // Uses a fixed setup whatever the arguments: id 20102, its own channel id, name
                  // and description, importance 0 and no group.
                  case "postWeekBitmapNotification": {
                     String bitmapPath = (String) call.argument("bitmapPath");
                     Boolean posted = WeekBitmapNotifier.postWeekBitmap(
                             context, bitmapPath,
                             new BitmapNotificationConfig(
                                     20102,
                                     "ir.zalbenix.app_week_bitmap",
                                     "\u062e\u0644\u0627\u0635\u0647 \u0647\u0641\u062a\u0647",
                                     "\u0646\u0645\u0627\u06cc\u0634 \u062e\u0644\u0627\u0635\u0647 \u0647\u0641\u062a\u0647 \u062c\u0627\u0631\u06cc \u0628\u0647 \u0635\u0648\u0631\u062a \u062a\u0635\u0648\u06cc\u0631",
                                     0,
                                     null,
                                     null,
                                     112));
                     result.success(posted);
                     return;
                  }
                  default:
                     break;
               }
            }

            result.notImplemented();
            return;
         }
         case 2: {
            action = call.method;

            if (Intrinsics.areEqual(action, "postWeekNativeNotification")) {
               String weekJson = (String) call.argument("weekJson");
               String presetName = (String) call.argument("preset");
               // LinkedHashMap keeps insertion order, so the reply lists notificationsEnabled,
               // posted and path, then confirmedImmediately or error.
               Map<String, Object> resultMap = new LinkedHashMap<>();

               try {
                  // Any exception from here through the notify step and the check switches to the
                  // text post in the catch.
                  WeekNotifications.ensureChannel(context);

                  NotificationManager manager = (NotificationManager) context.getSystemService("notification");

                  boolean channelEnabled = manager.areNotificationsEnabled();
                  resultMap.put("notificationsEnabled", channelEnabled);

                  // Disabled notifications are only logged and reported; posting still goes ahead.
                  if (!channelEnabled) {
                     Log.w("WeekNativeNotif", "Notifications disabled at system level \u2014 notification will not be visible");
                  }

                  // A missing preset means lightSolid. Only darkSolid and darkGhost pick the dark
                  // palette, so unknown names get the light one.
                  String resolvedPreset = (presetName != null) ? presetName : "lightSolid";
                  NativePalette selectedPalette;
                  if (!resolvedPreset.equals("darkSolid") && !resolvedPreset.equals("darkGhost")) {
                     selectedPalette = NativePalettes.light;
                  } else {
                     selectedPalette = NativePalettes.dark;
                  }

                  // Ghost is on only for the two Ghost presets; for example, darkGhost gives DARK
                  // with ghost, and lightSolid gives LIGHT without it.
                  boolean isGhost = resolvedPreset.equals("lightGhost")
                          || resolvedPreset.equals("darkGhost");

                  RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_week_native);
                  // The grid is used only when weekJson is present and populateViews succeeds; a
                  // failure is logged and drops to the text path rather than failing the call.
                  boolean useWeekGrid = false;
                  if (weekJson != null) {
                     try {
                        WeekNotifications.populateWeekViews(views, weekJson, selectedPalette, isGhost);
                        useWeekGrid = true;
                     } catch (Exception e) {
                        Log.e("WeekNativeNotif", "Failed to populate views: " + e.getMessage());
                     }
                  }

                  NotificationCompat.Builder builder = WeekNotifications.buildBaseNotification(context);
                  Notification notification;
                  if (!useWeekGrid) {
                     // Plain text fallback: title and body
                     Pair textContent = WeekNotifications.buildTextContent(weekJson);
                     builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength((CharSequence) textContent.getFirst());
                     builder.contentText = NotificationCompat.Builder.limitCharSequenceLength((CharSequence) textContent.getSecond());
                     notification = builder.build();
                  } else {
                     RemoteViews expandedViews = new RemoteViews(context.getPackageName(), R.layout.notification_week_native);
                     // The expanded copy reuses JSON that already filled the collapsed views, so
                     // its errors are ignored and leave that view as inflated.
                     try {
                        WeekNotifications.populateWeekViews(expandedViews, weekJson, selectedPalette, isGhost);
                     } catch (Exception ignored) {
                     }
                     // Below API 31, both views get 6 dp of root padding, converted by density and
                     // truncated; for example, density 2.625 gives 15.75, so 15 px.
                     if (Build.VERSION.SDK_INT < 31) {
                        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
                        views.setViewPadding(R.id.notification_native_root, padding, padding, padding, padding);
                        expandedViews.setViewPadding(R.id.notification_native_root, padding, padding, padding, padding);
                     }
                     builder.contentView = views;
                     builder.bigContentView = expandedViews;
                     notification = builder.build();
                  }

                  // Id 20103 is fixed, so a new post replaces the previous week notification, and
                  // the cancel branch removes it.
                  manager.notify(20103, notification);
                  Log.d("WeekNativeNotif",
                          "Native week notification posted (preset=" + resolvedPreset +
                                  ", grid=" + useWeekGrid + ")");
                  resultMap.put("posted", Boolean.TRUE);
                  resultMap.put("path", useWeekGrid ? "grid" : "text");

                  // If the system does not list it right away, a NotificationCheckTask runs on the
                  // main looper 400 ms later. The reply does not wait for it, so
                  // confirmedImmediately reflects only this first check.
                  boolean confirmed = WeekNotifications.hasActiveNotification(context, manager);
                  resultMap.put("confirmedImmediately", confirmed);
                  if (confirmed) {
                     Log.d("WeekNativeNotif", "Week notification confirmed active in system");
                  } else {
                     Log.w("WeekNativeNotif", "Week notification NOT found right after posting \u2014 re-checking after delay");
                     Handler handler = new Handler(Looper.getMainLooper());
                     handler.postDelayed(new NotificationCheckTask(context, manager, channelEnabled, weekJson, 1), 400L);
                  }
               } catch (Exception e) {
                  // posted then holds the text post's result and path is text; error holds the
                  // message or, when that is null, the exception's toString.
                  Log.e("WeekNativeNotif", "postNotification failed \u2014 posting guaranteed text", e);
                  // The manager is fetched again because the exception may have come before the
                  // earlier lookup.
                  resultMap.put("posted", WeekNotifications.postTextNotification(context, weekJson, (NotificationManager) context.getSystemService("notification")));
                  resultMap.put("path", "text");

                  String message = e.getMessage();
                  resultMap.put("error", message != null ? message : e.toString());
               }
               result.success(resultMap);
            } else if (Intrinsics.areEqual(action, "cancelWeekNativeNotification")) {
               ((NotificationManager) context.getSystemService("notification")).cancel(20103);
               // Only id 20103 is removed; the bitmap notifications keep their own ids.
               Log.d("WeekNativeNotif", "Native week notification cancelled");
               result.success(Boolean.TRUE);
            } else {
               result.notImplemented();
            }
            return;
         }
         default: {
            action = call.method;
            if (Intrinsics.areEqual(action, "refresh")) {
               // refresh replies with the status map that postNotification returns.
               LinkedHashMap status = CurrentNextShiftNotification.postNotification(context);
               result.success(status);
            } else if (Intrinsics.areEqual(action, "cancel")) {
               ((NotificationManager) context.getSystemService("notification")).cancel(20101);
               // cancel removes notification 20101 and cancels the alarms for refresh intents
               // 30011 and 30012.
               AlarmManager am = (AlarmManager) context.getSystemService("alarm");
               am.cancel(CurrentNextShiftNotification.createRefreshIntent(context, 30011));
               am.cancel(CurrentNextShiftNotification.createRefreshIntent(context, 30012));
               SharedPreferences prefs = context.getSharedPreferences("current_next_shift_notif", 0);
               SharedPreferences.Editor editor = prefs.edit();
               // Records enabled as false in current_next_shift_notif; apply writes in the
               // background, so the reply is not held up by the disk write.
               editor.putBoolean("enabled", false).apply();
               Log.d("CurrentNextShiftNotif", "Native current/next notification cancelled");
               result.success(Boolean.TRUE);
            } else {
               result.notImplemented();
            }
            return;
         }
      }
   }
}
