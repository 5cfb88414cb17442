/*
 * Arms and cancels AlarmManager broadcasts for scheduled widget refreshes, the nightly midnight
 * refresh, the alarm prepare step and the one-hour pre-alarm reminder, and builds the RemoteViews
 * for the month and week widgets. All shared state lives in SharedPreferences: "alarm_recovery"
 * holds the pending-alarm JSON array, comma-separated dismissed and fired id lists, and the id of
 * the reminder on screen; "widget_schedules" maps a widget type to its next trigger time. Each
 * kind of PendingIntent has its own request-code scheme, and every cancel rebuilds the same
 * action, receiver and code that scheduling used. The reminder notification always uses id 15000,
 * so at most one reminder shows, and postReminderForNearestAlarm decides which alarm it describes.
 */
package veldavex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.Display;
import android.view.RoundedCorner;
import android.widget.RemoteViews;

import androidx.work.impl.background.systemjob.SystemJobService;

import app.util.CoreUtils;
import app.widget.WidgetRefreshState;
import app.work.impl.StreamUtils;
import androidx.core.app.NotificationCompat;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.R;
import ir.zalbenix.app.alarm.AlarmBroadcastReceiver;
import ir.zalbenix.app.alarm.AlarmForegroundService;
import ir.zalbenix.app.widget.MidnightRefreshReceiver;
import ir.zalbenix.app.widget.WidgetSettingsActivity;
import ir.zalbenix.app.widget.WidgetUpdateReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Holds only static helpers and no fields; state is kept in SharedPreferences and in the system
 * alarm and notification services.
 */
public abstract class VeldaVexScheduler {
    /**
     * Shared arming policy: exact while-idle when the platform allows it, inexact while-idle
     * otherwise. scheduleWidgetUpdate, scheduleAlarmPrepare and schedulePreAlarmReminder repeat
     * the same branches inline, so a change to the policy has to be made in all of them.
     */
    public static void scheduleExactOrIdleAlarm(Context context, long triggerAtMillis, PendingIntent pendingIntent) {
        Object systemService = context.getSystemService("alarm");
        // getClass() acts as a null check here and throughout the class, so a missing service
        // throws NullPointerException at once.
        systemService.getClass();
        AlarmManager alarmManager = (AlarmManager) systemService;
        // From API 31 exact alarms depend on canScheduleExactAlarms(). When that returns false the
        // inexact while-idle call still delivers the broadcast, but the system may delay it. Older
        // releases always take the exact call.
        if (Build.VERSION.SDK_INT >= 31) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                return;
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                return;
            }
        }
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    /**
     * Both scheduling and cancelling go through this method, so the action, receiver and request
     * code stay identical and AlarmManager.cancel matches the armed alarm. The widget_type extra
     * does not take part in PendingIntent matching, which is why the type is also folded into the
     * request code.
     */
    public static PendingIntent createWidgetUpdateIntent(Context context, String widgetType) {
        Intent intent = new Intent(context, WidgetUpdateReceiver.class);
        intent.setAction("ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE");
        intent.putExtra("widget_type", widgetType);
        widgetType.getClass();
        // Worked example of the masking on the next line: a hash of -5 (0xFFFFFFFB) AND 0x3FFFFFFF
        // gives 0x3FFFFFFB, and OR 0x40000000 gives 0x7FFFFFFB = 2147483643. Every result falls
        // between 1073741824 and 2147483647, so it is always positive.
        int hashCode = ("widget_update_" + widgetType).hashCode();
        // Request codes for scheduled widget updates always have bit 30 set and bit 31 cleared
        PendingIntent broadcast = PendingIntent.getBroadcast(context, (hashCode & 1073741823) | 1073741824, intent, 201326592);
        broadcast.getClass();
        return broadcast;
    }

    /**
     * Cancels all three MidnightRefreshReceiver broadcasts. Each is rebuilt with the action and
     * fixed request code used when it was armed: 9999 for the midnight refresh, 9998 for the retry
     * and 9997 for the prepare step.
     */
    public static void cancelMidnightRefresh(Context context) {
        context.getClass();
        Object systemService = context.getSystemService("alarm");
        systemService.getClass();
        AlarmManager alarmManager = (AlarmManager) systemService;
        Intent action = new Intent(context, MidnightRefreshReceiver.class).setAction("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH");
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 9999, action, 201326592);
        broadcast.getClass();
        // cancel on AlarmManager removes the armed alarm. Cancelling the PendingIntent as well
        // drops the token, so the next getBroadcast with these values creates a new one.
        alarmManager.cancel(broadcast);
        broadcast.cancel();
        Intent retryAction = new Intent(context, MidnightRefreshReceiver.class).setAction("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH_RETRY");
        PendingIntent retryBroadcast = PendingIntent.getBroadcast(context, 9998, retryAction, 201326592);
        retryBroadcast.getClass();
        alarmManager.cancel(retryBroadcast);
        retryBroadcast.cancel();
        Intent prepareAction = new Intent(context, MidnightRefreshReceiver.class).setAction("ir.zalbenix.app.WIDGET_COMPONENTS_PREPARE");
        PendingIntent prepareBroadcast = PendingIntent.getBroadcast(context, 9997, prepareAction, 201326592);
        prepareBroadcast.getClass();
        alarmManager.cancel(prepareBroadcast);
        prepareBroadcast.cancel();
    }

    /**
     * Stops the scheduled update for one widget type and forgets its stored trigger time.
     */
    public static void cancelWidgetAlarm(Context context, String widgetType) {
        context.getClass();
        Log.d("WidgetUpdateReceiver", "[cancelAlarm] " + widgetType);
        Object systemService = context.getSystemService("alarm");
        systemService.getClass();
        AlarmManager alarmManager = (AlarmManager) systemService;
        PendingIntent updateIntent = createWidgetUpdateIntent(context, widgetType);
        alarmManager.cancel(updateIntent);
        updateIntent.cancel();
        // Removing the entry keeps widget_schedules in step with the alarms that are actually
        // armed.
        removeWidgetSchedule(context, widgetType);
    }

    /**
     * Ids of zero or below return at once, just as scheduleAlarmPrepare never arms for them. Any
     * failure is logged and swallowed, so callers never see an exception.
     */
    public static void cancelAlarmPrepare(Context context, int alarmId) {
        if (alarmId <= 0) {
            return;
        }
        try {
            Object systemService = context.getSystemService("alarm");
            systemService.getClass();
            AlarmManager alarmManager = (AlarmManager) systemService;
            Intent action = new Intent(context, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.ALARM_PREPARE");
            // 2000000 + alarmId with the ALARM_PREPARE action must stay the same as in
            // scheduleAlarmPrepare, or the cancel finds no match.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 2000000 + alarmId, action, 201326592);
            alarmManager.cancel(broadcast);
            broadcast.cancel();
            // The marker is removed without checking which alarm wrote it.
            context.getSharedPreferences("alarm_recovery", 0).edit().remove("last_prepare_marker").apply();
        } catch (Exception e) {
            Log.e("ZalbeNix.Alarm", "cancelAlarmPrepare failed for alarm " + alarmId, e);
        }
    }

    /**
     * Best-effort removal of a posted notification. Every exception is swallowed, so callers can
     * use it without guarding.
     */
    public static void cancelNotification(Context context, int notificationId) {
        try {
            Object systemService = context.getSystemService("notification");
            systemService.getClass();
            ((NotificationManager) systemService).cancel(notificationId);
        } catch (Exception unused) {
        }
    }

    /**
     * Cancels the armed reminder broadcast for one alarm, then either reposts the reminder for the
     * next nearest alarm or clears the notification if it belongs to this alarm.
     */
    public static void cancelPreAlarmReminder(Context context, int alarmId, boolean repostNearest) {
        Object systemService = context.getSystemService("alarm");
        systemService.getClass();
        AlarmManager alarmManager = (AlarmManager) systemService;
        Intent action = new Intent(context, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.PRE_ALARM_REMINDER");
        // alarmId + 1000000 with the PRE_ALARM_REMINDER action is the same key
        // schedulePreAlarmReminder arms, which is what lets this cancel match it.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, alarmId + 1000000, action, 201326592);
        alarmManager.cancel(broadcast);
        broadcast.cancel();
        // With repostNearest, this alarm is excluded and the nearest other alarm inside the hour
        // takes over notification 15000. Without it, the notification is removed only when
        // displayed_reminder_id equals this alarm, so another alarm's reminder stays up.
        if (repostNearest) {
            postReminderForNearestAlarm(context, alarmId);
        } else if (context.getSharedPreferences("alarm_recovery", 0).getInt("displayed_reminder_id", -1) == alarmId) {
            cancelNotification(context, 15000);
            setDisplayedReminderId(context, -1);
        }
    }

    /**
     * Clears the snooze time of one alarm in the stored pending list. It reads through
     * getPendingAlarms, edits the parsed copy and writes it back. Errors are swallowed.
     */
    public static void clearSnoozedUntil(Context context, int alarmId) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_recovery", 0);
            JSONArray pendingAlarms = getPendingAlarms(context);
            int length = pendingAlarms.length();
            boolean changed = false;
            for (int index = 0; index < length; index++) {
                JSONObject alarm = pendingAlarms.getJSONObject(index);
                // Every entry is checked, so duplicate entries with the same id are all cleared.
                // Entries with no id read as -1.
                if (alarm.optInt("id", -1) == alarmId && alarm.has("snoozedUntilMillis")) {
                    alarm.remove("snoozedUntilMillis");
                    changed = true;
                }
            }
            // The preference is rewritten only when some entry actually lost its
            // snoozedUntilMillis key.
            if (changed) {
                sharedPreferences.edit().putString("pending_alarms", pendingAlarms.toString()).apply();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Returns null below API 31 or when the display has no rounded corner at the requested
     * position. The corner parameter is reused to hold the position reported by the platform.
     */
    public static RoundedCornerInfo getRoundedCornerInfo(Display display, int corner) {
        RoundedCorner roundedCorner;
        if (Build.VERSION.SDK_INT < 31 || (roundedCorner = display.getRoundedCorner(corner)) == null) {
            return null;
        }
        int position = roundedCorner.getPosition();
        // Positions 0 to 3 map to themselves. Any other value throws IllegalArgumentException with
        // the text "Invalid position: ".
        switch (position) {
            case 0:
                corner = 0;
                break;
            case 1:
                corner = 1;
                break;
            case 2:
                corner = 2;
                break;
            case 3:
                corner = 3;
                break;
            default:
                throw new IllegalArgumentException("Invalid position: " + position);
        }
        return new RoundedCornerInfo(corner, roundedCorner.getRadius(), roundedCorner.getCenter());
    }

    /**
     * Passes stop reasons 0 through 15 through unchanged and folds every other value into -512.
     * For example, 7 returns 7 and 20 returns -512.
     */
    public static int normalizeStopReason(JobParameters jobParameters) {
        int stopReason = jobParameters.getStopReason();
        String tag = SystemJobService.j;
        switch (stopReason) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return stopReason;
            default:
                return -512;
        }
    }

    /**
     * Never returns null. A missing key reads as "[]" and malformed JSON gives an empty array. The
     * array is freshly parsed, so edits to it are not stored until the caller writes it back, as
     * clearSnoozedUntil does.
     */
    public static JSONArray getPendingAlarms(Context context) {
        String string = context.getSharedPreferences("alarm_recovery", 0).getString("pending_alarms", "[]");
        if (string == null) {
            string = "[]";
        }
        try {
            return new JSONArray(string);
        } catch (Exception unused) {
            return new JSONArray();
        }
    }

    /**
     * Sends the snooze to the engine cached under "main_engine". If no engine is cached, nothing
     * is sent. Any exception is swallowed, so snoozing never fails because of this call.
     */
    public static void notifyAlarmSnoozed(long snoozedUntilMillis, int alarmId) {
        try {
            FlutterEngine cachedEngine = FlutterEngineCache.getInstance().get("main_engine");
            if (cachedEngine != null) {
                // The argument map carries id and snoozedUntilMillis. The null last argument means
                // no reply is handled.
                MethodChannel alarmMethodChannel = new MethodChannel(cachedEngine.getDartExecutor().getBinaryMessenger(), "ir.zalbenix.app/alarm");
                alarmMethodChannel.invokeMethod("onAlarmSnoozed", MapsKt.mapOf(new Pair[]{new Pair("id", Integer.valueOf(alarmId)), new Pair("snoozedUntilMillis", Long.valueOf(snoozedUntilMillis))}), null);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Builds the pre-alarm reminder and posts it as notification 15000. If a notification with
     * that id already shows the same title and text for this alarm, or for no recorded alarm, the
     * existing one is left in place. displayed_reminder_id always ends up as alarmId unless an
     * exception is thrown, and every exception is logged rather than thrown.
     */
    public static void postPreAlarmReminder(Context context, int alarmId, String alarmTitle, String timeText) {
        String title;
        String text;
        try {
            // The channel is created on each call from API 26. Creating a channel that already
            // exists does not reset the settings a user has changed.
            if (Build.VERSION.SDK_INT >= 26) {
                Object systemService = context.getSystemService("notification");
                systemService.getClass();
                NotificationManager notificationManager = (NotificationManager) systemService;
                NotificationChannel notificationChannel = new NotificationChannel("shift_plus2_pre_alarm_reminder_v2", "یادآوری قبل از آلارم", 4);
                notificationChannel.setDescription("اعلان یادآوری یک ساعت قبل از آلارم");
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // A blank title or time text falls back to a fixed default string. Otherwise the title
            // or time is appended to a fixed prefix.
            if (StringsKt.isBlank(alarmTitle)) {
                title = "یادآوری آلارم";
            } else {
                title = "یادآوری: " + alarmTitle;
            }
            if (StringsKt.isBlank(timeText)) {
                text = "آلارم شما ۱ ساعت دیگر فعال می\u200cشود";
            } else {
                text = "آلارم ساعت " + timeText + " فعال می\u200cشود";
            }
            Intent intent = new Intent(context, MainActivity.class);
            // Four request codes in a row per alarm. For alarmId 7 they are 1000007 for the
            // content activity, 1000008 for dismiss, 1000009 for stop and 1000010 for snooze.
            // Neighbouring alarms share numbers, for example alarm 8's content code equals alarm
            // 7's dismiss code, but their kinds and actions differ, so they are told apart.
            PendingIntent activity = PendingIntent.getActivity(context, alarmId + 1000000, intent, 201326592);
            Intent action = new Intent(context, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.PRE_ALARM_DISMISSED");
            action.putExtra("alarm_id", alarmId);
            PendingIntent dismissIntent = PendingIntent.getBroadcast(context, alarmId + 1000001, action, 201326592);
            // The snooze duration is read only for the button label, with a default of 10 minutes.
            // The snooze intent itself carries only alarm_id.
            int snoozeMinutes = context.getSharedPreferences("alarm_settings", 0).getInt("snooze_duration", 10);
            Intent stopAction = new Intent(context, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.PRE_ALARM_STOP");
            stopAction.putExtra("alarm_id", alarmId);
            PendingIntent stopIntent = PendingIntent.getBroadcast(context, alarmId + 1000002, stopAction, 201326592);
            Intent snoozeAction = new Intent(context, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.PRE_ALARM_SNOOZE");
            snoozeAction.putExtra("alarm_id", alarmId);
            PendingIntent snoozeIntent = PendingIntent.getBroadcast(context, alarmId + 1000003, snoozeAction, 201326592);
            // Both layouts get the same title, text and stop button. Only the big layout also has
            // the snooze label and button.
            RemoteViews smallViews = buildReminderViews(context, title, text, stopIntent, R.layout.notification_pre_alarm_reminder);
            RemoteViews bigViews = buildReminderViews(context, title, text, stopIntent, R.layout.notification_pre_alarm_reminder_big);
            bigViews.setTextViewText(R.id.notif_snooze_label, "تعویق " + snoozeMinutes + " دقیقه");
            bigViews.setOnClickPendingIntent(R.id.notif_snooze_button, snoozeIntent);
            // Most fields are set on the builder, but the icon and delete intent go straight onto
            // its underlying Notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "shift_plus2_pre_alarm_reminder_v2");
            Notification notification = builder.notification;
            builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength(title);
            builder.contentText = NotificationCompat.Builder.limitCharSequenceLength(text);
            notification.icon = android.R.drawable.ic_lock_idle_alarm;
            builder.priority = 1;
            builder.category = "reminder";
            builder.groupKey = "shift_plus2_alarm_reminders";
            builder.setFlag(16, true);
            builder.contentIntent = activity;
            // The delete intent sends PRE_ALARM_DISMISSED when the user clears the notification.
            notification.deleteIntent = dismissIntent;
            builder.contentView = smallViews;
            builder.bigContentView = bigViews;
            Notification builtNotification = builder.build();
            builtNotification.getClass();
            Object systemService = context.getSystemService("notification");
            systemService.getClass();
            NotificationManager notificationManager = (NotificationManager) systemService;
            // Linear search for an active notification with id 15000. The loop leaves
            // statusBarNotification null when none is found.
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            activeNotifications.getClass();
            int length = activeNotifications.length;
            int index = 0;
            StatusBarNotification statusBarNotification;
            while (true) {
                if (index >= length) {
                    statusBarNotification = null;
                    break;
                }
                statusBarNotification = activeNotifications[index];
                if (statusBarNotification.getId() == 15000) {
                    break;
                } else {
                    index++;
                }
            }
            // A re-post is skipped only if both title and text, as read from the notification
            // extras, match through PackageMatch.matches.
            if (statusBarNotification != null) {
                BaseBundle extras = statusBarNotification.getNotification().extras;
                boolean titleMatches = Intrinsics.areEqual(extras != null ? extras.getString("android.title") : null, title);
                boolean textMatches = Intrinsics.areEqual(extras != null ? extras.getString("android.text") : null, text);
                if (titleMatches && textMatches) {
                    int displayedId = context.getSharedPreferences("alarm_recovery", 0).getInt("displayed_reminder_id", -1);
                    // A stored id of -1 means no reminder is on record, so a matching notification
                    // that is already showing is taken over for this alarm instead of being posted
                    // again.
                    if (displayedId == alarmId || displayedId == -1) {
                        setDisplayedReminderId(context, alarmId);
                        Log.d("ZalbeNix.Alarm", "Pre-alarm reminder already showing — skip re-post");
                        return;
                    }
                }
            }
            // Posting with the fixed id 15000 replaces whatever reminder was shown before, and the
            // new owner is then recorded.
            notificationManager.notify(15000, builtNotification);
            setDisplayedReminderId(context, alarmId);
        } catch (Exception e) {
            Log.e("ZalbeNix.Alarm", "postPreAlarmReminder failed", e);
        }
    }

    /**
     * Fills one reminder layout. description must be non-null because its length is read.
     */
    public static final RemoteViews buildReminderViews(Context context, String title, String description, PendingIntent stopIntent, int layoutId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.notif_title, title);
        remoteViews.setTextViewText(R.id.notif_description, description);
        // The description view's visibility depends on whether the text is empty, so an empty
        // description takes up no room.
        remoteViews.setViewVisibility(R.id.notif_description, description.length() == 0 ? 8 : 0);
        remoteViews.setOnClickPendingIntent(R.id.notif_stop_button, stopIntent);
        return remoteViews;
    }

    /**
     * Chooses which alarm notification 15000 should describe: the earliest pending alarm that
     * fires within the next hour. excludedAlarmId and dismissed alarms are skipped. While the
     * alarm_active flag is set, nothing happens. When no alarm qualifies, the notification is
     * removed and the displayed id is reset to -1.
     */
    public static void postReminderForNearestAlarm(Context context, int excludedAlarmId) {
        Set<Integer> dismissedIds;
        context.getClass();
        boolean isRunning = AlarmForegroundService.isRunning;
        // Reminders are not touched while an alarm is flagged as ringing.
        if (context.getSharedPreferences("alarm_recovery", 0).getBoolean("alarm_active", false)) {
            Log.d("ZalbeNix.Alarm", "postReminderForNearestAlarm skipped — an alarm is ringing");
            return;
        }
        try {
            JSONArray pendingAlarms = getPendingAlarms(context);
            long now = System.currentTimeMillis();
            // Window of one hour (3600000 ms). For example, at 10:00 with alarms at 10:20, 10:50
            // and 11:30, only the first two qualify and 10:20 wins. An alarm due exactly at 10:00
            // is excluded because the lower bound is strict.
            long windowEnd = now + 3600000;
            SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_recovery", 0);
            // The dismissed list is a comma-separated string of ids. Each part is trimmed and
            // parsed, and parts that do not parse as integers are dropped.
            String string = sharedPreferences.getString("dismissed_alarm_ids", "");
            if (string == null) {
                dismissedIds = new LinkedHashSet<>();
            } else {
                Iterable parts = StringsKt.split(string, new String[]{","}, false, 0);
                ArrayList<Integer> arrayList = new ArrayList<>();
                Iterator it = parts.iterator();
                while (it.hasNext()) {
                    Integer id = StringsKt.toIntOrNull(StringsKt.trim((String) it.next()).toString());
                    if (id != null) {
                        arrayList.add(id);
                    }
                }
                dismissedIds = CollectionsKt.toMutableSet(arrayList);
            }
            // Drop dismissed ids whose alarm is gone or already past
            Iterator<Integer> dismissedIterator = dismissedIds.iterator();
            // Prunes the dismissed set against the pending list, so it does not keep ids that can
            // no longer fire.
            while (dismissedIterator.hasNext()) {
                int dismissedId = ((Number) dismissedIterator.next()).intValue();
                int length = pendingAlarms.length();
                JSONObject match = null;
                for (int index = 0; index < length; index++) {
                    JSONObject alarm = pendingAlarms.getJSONObject(index);
                    if (alarm.optInt("id", -1) == dismissedId) {
                        match = alarm;
                        break;
                    }
                }
                // An id is dropped when no pending entry has it, or when its trigger time is at or
                // before now. A missing triggerAtMillis reads as -1 and is therefore also dropped.
                if (match == null || match.optLong("triggerAtMillis", -1L) <= now) {
                    dismissedIterator.remove();
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The pruned set is written back, and an empty set becomes the empty string.
            editor.putString("dismissed_alarm_ids", dismissedIds.isEmpty() ? "" : CollectionsKt.joinToString(dismissedIds, ",", "", "", -1, "...", null));
            editor.apply();
            int length = pendingAlarms.length();
            String nearestTitle = "";
            int nearestId = -1;
            long nearestTrigger = 0;
            // Single pass keeping the earliest qualifying trigger. nearestId == -1 means no
            // candidate has been chosen yet.
            for (int index = 0; index < length; index++) {
                JSONObject alarm = pendingAlarms.getJSONObject(index);
                int alarmId = alarm.optInt("id", -1);
                if (alarmId != excludedAlarmId && !dismissedIds.contains(Integer.valueOf(alarmId))) {
                    long triggerAt = alarm.optLong("triggerAtMillis", -1L);
                    if (triggerAt > now && triggerAt <= windowEnd) {
                        // The comparison is strict, so when two alarms share a trigger time the
                        // one earlier in the array wins.
                        if (nearestId == -1 || triggerAt < nearestTrigger) {
                            String alarmTitle = alarm.optString("title", "");
                            alarmTitle.getClass();
                            nearestTitle = alarmTitle;
                            nearestTrigger = triggerAt;
                            nearestId = alarmId;
                        }
                    }
                }
            }
            if (nearestId != -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nearestTrigger);
                // Formats the trigger's hour of day and minute with two digits each, so a trigger
                // at 7:05 gives "07:05".
                String timeText = String.format("%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), Integer.valueOf(calendar.get(Calendar.MINUTE))}, 2));
                postPreAlarmReminder(context, nearestId, nearestTitle, timeText);
                return;
            }
            // With no alarm in the window, any reminder still showing is stale, so it is removed
            // and the record is cleared.
            cancelNotification(context, 15000);
            setDisplayedReminderId(context, -1);
        } catch (Exception e) {
            Log.e("ZalbeNix.Alarm", "postReminderForNearestAlarm failed", e);
        }
    }

    /**
     * Removes one id from the comma-separated fired_alarm_ids list. It parses the same way as the
     * dismissed list and swallows all errors.
     */
    public static void removeFiredAlarm(Context context, int alarmId) {
        Set<Integer> set;
        context.getClass();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_recovery", 0);
            String string = sharedPreferences.getString("fired_alarm_ids", "");
            if (string == null) {
                set = new LinkedHashSet<>();
            } else {
                Iterable parts = StringsKt.split(string, new String[]{","}, false, 0);
                ArrayList<Integer> arrayList = new ArrayList<>();
                Iterator it = parts.iterator();
                while (it.hasNext()) {
                    Integer id = StringsKt.toIntOrNull(StringsKt.trim((String) it.next()).toString());
                    if (id != null) {
                        arrayList.add(id);
                    }
                }
                set = CollectionsKt.toMutableSet(arrayList);
            }
            // The preference is rewritten only when the id was actually in the set.
            if (set.remove(Integer.valueOf(alarmId))) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("fired_alarm_ids", CollectionsKt.joinToString(set, ",", "", "", -1, "...", null));
                editor.apply();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Rewrites pending_alarms without any entry whose id equals alarmId, removing duplicates too.
     * Entries without an id read as -1, so calling this with -1 removes them. getJSONObject throws
     * JSONException if an element is not an object.
     */
    public static void removePendingAlarm(Context context, int alarmId) throws JSONException {
        JSONArray pendingAlarms;
        SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_recovery", 0);
        String string = sharedPreferences.getString("pending_alarms", "[]");
        if (string == null) {
            string = "[]";
        }
        try {
            pendingAlarms = new JSONArray(string);
        } catch (Exception unused) {
            pendingAlarms = new JSONArray();
        }
        JSONArray remaining = new JSONArray();
        int length = pendingAlarms.length();
        for (int index = 0; index < length; index++) {
            // Each kept element is read again by index and added to the new array. The original
            // array is discarded.
            if (pendingAlarms.getJSONObject(index).optInt("id", -1) != alarmId) {
                remaining.put(pendingAlarms.getJSONObject(index));
            }
        }
        // The preference is always rewritten, even when nothing was removed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pending_alarms", remaining.toString());
        editor.apply();
    }

    /**
     * Deletes one widget type's stored trigger time. Removing a key that is absent changes
     * nothing, but the map is still written back.
     */
    public static void removeWidgetSchedule(Context context, String widgetType) {
        JSONObject schedules;
        context.getClass();
        widgetType.getClass();
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_schedules", 0);
        String string = sharedPreferences.getString("schedules", "{}");
        if (string == null) {
            string = "{}";
        }
        // A stored value that fails to parse is replaced by an empty object, so the write below
        // leaves an empty map.
        try {
            schedules = new JSONObject(string);
        } catch (Exception unused) {
            schedules = new JSONObject();
        }
        schedules.remove(widgetType);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("schedules", schedules.toString());
        editor.apply();
    }

    /**
     * Arms the midnight refresh broadcast (code 9999) and, when there is still time, a prepare
     * broadcast (code 9997) two minutes before it. Arming with the same PendingIntent replaces an
     * earlier alarm, so repeated calls leave one of each.
     */
    public static void scheduleMidnightRefresh(Context context) {
        context.getClass();
        Calendar calendar = Calendar.getInstance();
        // Adds one day and zeroes hour, minute, second and millisecond, giving the start of the
        // next day in the device's time zone.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        Intent action = new Intent(context, MidnightRefreshReceiver.class).setAction("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH");
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 9999, action, 201326592);
        broadcast.getClass();
        scheduleExactOrIdleAlarm(context, timeInMillis, broadcast);
        Log.d("MidnightRefreshScheduler", "midnight alarm armed @ " + calendar.getTimeInMillis());
        // The prepare step is 120000 ms (two minutes) before midnight. Called at 23:59 the prepare
        // time 23:58 has already passed, so only the midnight alarm is armed. Called at 23:57 both
        // are armed.
        long prepareAt = calendar.getTimeInMillis() - 120000;
        if (prepareAt <= System.currentTimeMillis()) {
            Log.d("MidnightRefreshScheduler", "prepare window passed — skipped");
            return;
        }
        Intent prepareAction = new Intent(context, MidnightRefreshReceiver.class).setAction("ir.zalbenix.app.WIDGET_COMPONENTS_PREPARE");
        PendingIntent prepareBroadcast = PendingIntent.getBroadcast(context, 9997, prepareAction, 201326592);
        prepareBroadcast.getClass();
        scheduleExactOrIdleAlarm(context, prepareAt, prepareBroadcast);
        Log.d("MidnightRefreshScheduler", "prepare alarm armed @ " + prepareAt + " (-120s)");
    }

    /**
     * Arms the update broadcast for one widget type at triggerAtMillis and records that time under
     * the type in widget_schedules. Before that it cancels a broadcast keyed by the raw hash, in
     * case one is still armed.
     */
    public static void scheduleWidgetUpdate(Context context, String widgetType, long triggerAtMillis) {
        String requestKey;
        JSONObject schedules;
        context.getClass();
        widgetType.getClass();
        Log.d("WidgetUpdateReceiver", "[scheduleAlarm] " + widgetType + " @ " + triggerAtMillis);
        requestKey = "widget_update_" + widgetType;
        // The two codes are equal only when the raw hash already has bit 30 set and bit 31 clear.
        // For example, 0x40000005 masks to itself and the legacy cancel is skipped, while -5 masks
        // to 0x7FFFFFFB and the legacy cancel runs.
        int legacyRequestCode = requestKey.hashCode();
        int hashCode = ("widget_update_" + widgetType).hashCode();
        int requestCode = hashCode & 1073741823 | 1073741824;
        // Older versions used the raw hash code as request code; clear such an alarm if it differs
        if (legacyRequestCode != requestCode) {
            // A failed legacy cancel is only logged, so scheduling the new alarm goes ahead.
            try {
                Object systemService = context.getSystemService("alarm");
                systemService.getClass();
                AlarmManager alarmManager = (AlarmManager) systemService;
                requestKey = "widget_update_" + widgetType;
                Intent action = new Intent(context, WidgetUpdateReceiver.class).setAction("ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE").putExtra("widget_type", widgetType);
                PendingIntent broadcast = PendingIntent.getBroadcast(context, requestKey.hashCode(), action, 201326592);
                alarmManager.cancel(broadcast);
                broadcast.cancel();
                Log.d("WidgetUpdateReceiver", "[cancelLegacyAlarmIfPresent] legacy cleared: " + widgetType);
            } catch (Exception e) {
                Log.w("WidgetUpdateReceiver", "[cancelLegacyAlarmIfPresent] FAILED (non-fatal): " + e);
            }
        }
        Object systemService = context.getSystemService("alarm");
        systemService.getClass();
        AlarmManager alarmManager = (AlarmManager) systemService;
        // The same PendingIntent as createWidgetUpdateIntent, so a new schedule replaces the
        // previous alarm for this type.
        PendingIntent updateIntent = createWidgetUpdateIntent(context, widgetType);
        if (Build.VERSION.SDK_INT >= 31) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, updateIntent);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, updateIntent);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, updateIntent);
        }
        // The stored map is updated after the alarm is armed, so a failure in arming leaves the
        // old recorded time in place.
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_schedules", 0);
        String string = sharedPreferences.getString("schedules", "{}");
        if (string == null) {
            string = "{}";
        }
        try {
            schedules = new JSONObject(string);
        } catch (Exception unused) {
            schedules = new JSONObject();
        }
        try {
            schedules.put(widgetType, triggerAtMillis);
        } catch (JSONException e) {
            // The checked JSONException is rethrown without wrapping, which lets this method leave
            // it out of its throws clause.
            throw sneakyThrow(e);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("schedules", schedules.toString());
        editor.apply();
    }

    /**
     * Arms the ALARM_PREPARE broadcast one minute before the alarm, carrying all the alarm's data
     * as extras. Every string argument must be non-null. Ids of zero or below and the "test" type
     * are ignored. Arming failures are logged and not thrown.
     */
    public static void scheduleAlarmPrepare(Context context, int alarmId, long triggerAtMillis, String title, String description, String shiftName, String type, boolean isRecurring) {
        context.getClass();
        title.getClass();
        description.getClass();
        shiftName.getClass();
        type.getClass();
        if (alarmId <= 0 || type.equals("test")) {
            return;
        }
        Intent action = new Intent(context, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.ALARM_PREPARE");
        action.putExtra("alarm_id", alarmId);
        action.putExtra("title", title);
        action.putExtra("description", description);
        action.putExtra("shift_name", shiftName);
        action.putExtra("type", type);
        action.putExtra("is_recurring", isRecurring);
        action.putExtra("trigger_at_millis", triggerAtMillis);
        // 2000000 + alarmId must stay the same as in cancelAlarmPrepare.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 2000000 + alarmId, action, 201326592);
        // One minute ahead (60000 ms). With the trigger 90 s away the broadcast is armed 30 s from
        // now. With the trigger 30 s away prepareAt is already past, so the immediate branch runs
        // and logs 30000ms.
        long prepareAt = triggerAtMillis - 60000;
        long now = System.currentTimeMillis();
        try {
            Object systemService = context.getSystemService("alarm");
            systemService.getClass();
            AlarmManager alarmManager = (AlarmManager) systemService;
            // When it is too late to arm, any earlier armed copy is cancelled and the intent is
            // broadcast directly, so the prepare step still runs once.
            if (prepareAt <= now) {
                alarmManager.cancel(broadcast);
                broadcast.cancel();
                context.sendBroadcast(action);
                Log.d("ZalbeNix.Alarm", "scheduleAlarmPrepare: immediate (trigger in " + (triggerAtMillis - now) + "ms)");
            } else if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, prepareAt, broadcast);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, prepareAt, broadcast);
            }
        } catch (Exception e) {
            Log.e("ZalbeNix.Alarm", "scheduleAlarmPrepare failed for alarm " + alarmId, e);
        }
    }

    /**
     * Arms the reminder one hour before the alarm. If that point has already passed, the
     * nearest-alarm reminder is recomputed right away instead. Positive ids are first removed from
     * the dismissed list, so rescheduling an alarm makes its reminder eligible again.
     */
    public static void schedulePreAlarmReminder(Context context, int alarmId, long triggerAtMillis, String title) {
        Set<Integer> set;
        context.getClass();
        title.getClass();
        if (alarmId > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_recovery", 0);
            String string = sharedPreferences.getString("dismissed_alarm_ids", "");
            if (string == null) {
                set = new LinkedHashSet<>();
            } else {
                Iterable parts = StringsKt.split(string, new String[]{","}, false, 0);
                ArrayList<Integer> arrayList = new ArrayList<>();
                Iterator it = parts.iterator();
                while (it.hasNext()) {
                    Integer id = StringsKt.toIntOrNull(StringsKt.trim((String) it.next()).toString());
                    if (id != null) {
                        arrayList.add(id);
                    }
                }
                set = CollectionsKt.toMutableSet(arrayList);
            }
            // dismissed_alarm_ids is rewritten only when the id was present, and an empty set
            // becomes the empty string.
            if (set.remove(Integer.valueOf(alarmId))) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("dismissed_alarm_ids", set.isEmpty() ? "" : CollectionsKt.joinToString(set, ",", "", "", -1, "...", null));
                editor.apply();
            }
        }
        // For example, with the trigger at 10:30 and the time now 9:45, reminderAt is 9:30 and has
        // passed, so no alarm is armed. postReminderForNearestAlarm runs with no exclusion and can
        // show this alarm's reminder at once.
        long reminderAt = triggerAtMillis - 3600000;
        if (reminderAt <= System.currentTimeMillis()) {
            postReminderForNearestAlarm(context, -1);
            return;
        }
        Intent action = new Intent(context, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.PRE_ALARM_REMINDER");
        // The same key cancelPreAlarmReminder rebuilds. Arming it again replaces any earlier
        // reminder alarm for this id.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, alarmId + 1000000, action, 201326592);
        Object systemService = context.getSystemService("alarm");
        systemService.getClass();
        AlarmManager alarmManager = (AlarmManager) systemService;
        if (Build.VERSION.SDK_INT >= 31) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderAt, broadcast);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderAt, broadcast);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderAt, broadcast);
        }
    }

    /**
     * Records which alarm owns notification 15000, with -1 meaning none. apply() writes
     * asynchronously.
     */
    public static void setDisplayedReminderId(Context context, int alarmId) {
        context.getSharedPreferences("alarm_recovery", 0).edit().putInt("displayed_reminder_id", alarmId).apply();
    }

    /**
     * Renders the month widget from a bitmap file whose path is stored in HomeWidgetPreferences,
     * and shows the locked message when there is no usable image. It also wires the launch,
     * settings and refresh taps, tints the icons for the widget's theme and pushes the views to
     * AppWidgetManager.
     */
    public static void updateMonthWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean locked;
        Bitmap bitmap;
        context.getClass();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_month);
        SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", 0);
        sharedPreferences.getClass();
        // A missing path and a file that fails to decode both leave bitmap null and lead to the
        // locked state.
        String string = sharedPreferences.getString("widget_month_bitmap", null);
        if (string != null) {
            bitmap = BitmapFactory.decodeFile(string);
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_month_image, bitmap);
            StreamUtils.showImage(remoteViews, R.id.widget_month_image, R.id.widget_month_locked_message, R.id.widget_month_settings, R.id.widget_month_refresh);
            locked = false;
        } else {
            Log.w("MonthWidgetProvider", "[updateAppWidget] " + appWidgetId + ": no usable bitmap path");
            StreamUtils.showLockedMessage(remoteViews, R.id.widget_month_image, R.id.widget_month_locked_message, R.id.widget_month_settings, R.id.widget_month_refresh);
            locked = true;
        }
        // locked is passed along so WidgetRefreshState can set the refresh and progress views to
        // match the image state.
        WidgetRefreshState.applyRefreshingState(context, "month", remoteViews, R.id.widget_month_refresh, R.id.widget_month_progress, locked);
        // Tapping either the image or the locked message opens MainActivity, using appWidgetId as
        // its request code.
        Intent launchIntent = new Intent(context, MainActivity.class).setAction("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").addFlags(335544320);
        PendingIntent activity = PendingIntent.getActivity(context, appWidgetId, launchIntent, 201326592);
        remoteViews.setOnClickPendingIntent(R.id.widget_month_image, activity);
        remoteViews.setOnClickPendingIntent(R.id.widget_month_locked_message, activity);
        Intent settingsIntent = new Intent(context, WidgetSettingsActivity.class).putExtra("widget_type", "month").addFlags(335544320);
        // Per-widget request codes: for appWidgetId 42 the settings activity uses 421 and the
        // refresh broadcast uses 422.
        int requestBase = appWidgetId * 10;
        remoteViews.setOnClickPendingIntent(R.id.widget_month_settings, PendingIntent.getActivity(context, requestBase + 1, settingsIntent, 201326592));
        // The refresh button sends the same action as the scheduled update, with force_refresh
        // set.
        Intent refreshIntent = new Intent(context, WidgetUpdateReceiver.class).setAction("ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE").putExtra("widget_type", "month").putExtra("force_refresh", true);
        remoteViews.setOnClickPendingIntent(R.id.widget_month_refresh, PendingIntent.getBroadcast(context, requestBase + 2, refreshIntent, 201326592));
        String theme = StreamUtils.getThemeName(context, "month");
        int iconColor = CoreUtils.themeColors(theme).textPrimary;
        // Keeps the theme's icon colour but forces full opacity. For example, 0x80FF0000 becomes
        // 0xFFFF0000.
        int opaqueColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        // Only the themes "dark", "ocean" and "dracula" get the dark icon background. Any other
        // name, including an unknown one, gets the light one.
        int iconBackground = !theme.equals("dark") && !theme.equals("ocean") && !theme.equals("dracula") ? R.drawable.widget_icon_bg_light : R.drawable.widget_icon_bg_dark;
        // An exception here skips the rest of the theming, but the widget is still updated below.
        try {
            remoteViews.setInt(R.id.widget_month_settings, "setBackgroundResource", iconBackground);
            remoteViews.setInt(R.id.widget_month_settings, "setColorFilter", opaqueColor);
            remoteViews.setInt(R.id.widget_month_refresh, "setBackgroundResource", iconBackground);
            remoteViews.setInt(R.id.widget_month_refresh, "setColorFilter", opaqueColor);
            remoteViews.setInt(R.id.widget_month_progress, "setBackgroundResource", iconBackground);
            if (Build.VERSION.SDK_INT >= 31) {
                remoteViews.setColorStateList(R.id.widget_month_progress, "setIndeterminateTintList", ColorStateList.valueOf(opaqueColor));
            }
        } catch (Exception unused) {
        }
        // Pushes the finished views, replacing what the launcher showed for this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Same flow as updateWeekWidget on the shared week layout and view ids. Only the bitmap key,
     * the "weekCentered" type string and the log tag differ.
     */
    public static void updateWeekCenteredWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean locked;
        Bitmap bitmap;
        context.getClass();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_week);
        SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", 0);
        sharedPreferences.getClass();
        // This key is specific to this widget, so it can show a different image from the plain
        // week widget.
        String string = sharedPreferences.getString("widget_weekCentered_bitmap", null);
        if (string != null) {
            bitmap = BitmapFactory.decodeFile(string);
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_week_image, bitmap);
            StreamUtils.showImage(remoteViews, R.id.widget_week_image, R.id.widget_week_locked_message, R.id.widget_week_settings, R.id.widget_week_refresh);
            locked = false;
        } else {
            Log.w("WeekCenteredWidgetProvider", "[updateAppWidget] " + appWidgetId + ": no usable bitmap path");
            StreamUtils.showLockedMessage(remoteViews, R.id.widget_week_image, R.id.widget_week_locked_message, R.id.widget_week_settings, R.id.widget_week_refresh);
            locked = true;
        }
        // The "weekCentered" type also keys the settings extra, the refresh extra and the theme
        // lookup below.
        WidgetRefreshState.applyRefreshingState(context, "weekCentered", remoteViews, R.id.widget_week_refresh, R.id.widget_week_progress, locked);
        Intent launchIntent = new Intent(context, MainActivity.class).setAction("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").addFlags(335544320);
        PendingIntent activity = PendingIntent.getActivity(context, appWidgetId, launchIntent, 201326592);
        remoteViews.setOnClickPendingIntent(R.id.widget_week_image, activity);
        remoteViews.setOnClickPendingIntent(R.id.widget_week_locked_message, activity);
        Intent settingsIntent = new Intent(context, WidgetSettingsActivity.class).putExtra("widget_type", "weekCentered").addFlags(335544320);
        int requestBase = appWidgetId * 10;
        remoteViews.setOnClickPendingIntent(R.id.widget_week_settings, PendingIntent.getActivity(context, requestBase + 1, settingsIntent, 201326592));
        Intent refreshIntent = new Intent(context, WidgetUpdateReceiver.class).setAction("ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE").putExtra("widget_type", "weekCentered").putExtra("force_refresh", true);
        remoteViews.setOnClickPendingIntent(R.id.widget_week_refresh, PendingIntent.getBroadcast(context, requestBase + 2, refreshIntent, 201326592));
        String theme = StreamUtils.getThemeName(context, "weekCentered");
        int iconColor = CoreUtils.themeColors(theme).textPrimary;
        int opaqueColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        int iconBackground = !theme.equals("dark") && !theme.equals("ocean") && !theme.equals("dracula") ? R.drawable.widget_icon_bg_light : R.drawable.widget_icon_bg_dark;
        try {
            remoteViews.setInt(R.id.widget_week_settings, "setBackgroundResource", iconBackground);
            remoteViews.setInt(R.id.widget_week_settings, "setColorFilter", opaqueColor);
            remoteViews.setInt(R.id.widget_week_refresh, "setBackgroundResource", iconBackground);
            remoteViews.setInt(R.id.widget_week_refresh, "setColorFilter", opaqueColor);
            remoteViews.setInt(R.id.widget_week_progress, "setBackgroundResource", iconBackground);
            if (Build.VERSION.SDK_INT >= 31) {
                remoteViews.setColorStateList(R.id.widget_week_progress, "setIndeterminateTintList", ColorStateList.valueOf(opaqueColor));
            }
        } catch (Exception unused) {
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Same flow as updateMonthWidget, using the week layout, the widget_week_bitmap key and the
     * "week" type string.
     */
    public static void updateWeekWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean locked;
        Bitmap bitmap;
        context.getClass();
        // The week and week-centered widgets share this layout, so view id changes affect both
        // methods.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_week);
        SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", 0);
        sharedPreferences.getClass();
        String string = sharedPreferences.getString("widget_week_bitmap", null);
        if (string != null) {
            bitmap = BitmapFactory.decodeFile(string);
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_week_image, bitmap);
            StreamUtils.showImage(remoteViews, R.id.widget_week_image, R.id.widget_week_locked_message, R.id.widget_week_settings, R.id.widget_week_refresh);
            locked = false;
        } else {
            Log.w("WeekWidgetProvider", "[updateAppWidget] " + appWidgetId + ": no usable bitmap path");
            StreamUtils.showLockedMessage(remoteViews, R.id.widget_week_image, R.id.widget_week_locked_message, R.id.widget_week_settings, R.id.widget_week_refresh);
            locked = true;
        }
        WidgetRefreshState.applyRefreshingState(context, "week", remoteViews, R.id.widget_week_refresh, R.id.widget_week_progress, locked);
        Intent launchIntent = new Intent(context, MainActivity.class).setAction("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").addFlags(335544320);
        PendingIntent activity = PendingIntent.getActivity(context, appWidgetId, launchIntent, 201326592);
        remoteViews.setOnClickPendingIntent(R.id.widget_week_image, activity);
        remoteViews.setOnClickPendingIntent(R.id.widget_week_locked_message, activity);
        Intent settingsIntent = new Intent(context, WidgetSettingsActivity.class).putExtra("widget_type", "week").addFlags(335544320);
        int requestBase = appWidgetId * 10;
        remoteViews.setOnClickPendingIntent(R.id.widget_week_settings, PendingIntent.getActivity(context, requestBase + 1, settingsIntent, 201326592));
        Intent refreshIntent = new Intent(context, WidgetUpdateReceiver.class).setAction("ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE").putExtra("widget_type", "week").putExtra("force_refresh", true);
        remoteViews.setOnClickPendingIntent(R.id.widget_week_refresh, PendingIntent.getBroadcast(context, requestBase + 2, refreshIntent, 201326592));
        String theme = StreamUtils.getThemeName(context, "week");
        int iconColor = CoreUtils.themeColors(theme).textPrimary;
        int opaqueColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        int iconBackground = !theme.equals("dark") && !theme.equals("ocean") && !theme.equals("dracula") ? R.drawable.widget_icon_bg_light : R.drawable.widget_icon_bg_dark;
        try {
            remoteViews.setInt(R.id.widget_week_settings, "setBackgroundResource", iconBackground);
            remoteViews.setInt(R.id.widget_week_settings, "setColorFilter", opaqueColor);
            remoteViews.setInt(R.id.widget_week_refresh, "setBackgroundResource", iconBackground);
            remoteViews.setInt(R.id.widget_week_refresh, "setColorFilter", opaqueColor);
            remoteViews.setInt(R.id.widget_week_progress, "setBackgroundResource", iconBackground);
            if (Build.VERSION.SDK_INT >= 31) {
                remoteViews.setColorStateList(R.id.widget_week_progress, "setIndeterminateTintList", ColorStateList.valueOf(opaqueColor));
            }
        } catch (Exception unused) {
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so no ClassCastException occurs and the original
        // exception propagates. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)" even though the method never returns.
        throw (T) thrown;
    }
}
