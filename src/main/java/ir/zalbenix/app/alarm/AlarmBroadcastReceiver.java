/*
 * Dispatches every alarm-related broadcast of the app on its intent action inside one switch.
 * ALARM_PREPARE and ALARM_FIRE hand their work to AlarmForegroundService through started-service
 * intents. Those intents carry the same extras the broadcast brought: alarm_id, title,
 * description, shift_name, type, is_recurring and trigger_at_millis. The reminder, stop, snooze
 * and boot actions read and rewrite comma-separated id lists and the pending_alarms JSON array in
 * the "alarm_recovery" preferences. They then reschedule through AlarmManager with the alarm id as
 * the PendingIntent request code, so each alarm owns exactly one fire slot. When an engine named
 * "main_engine" is cached, fire and cancel events are also sent over the "ir.zalbenix.app/alarm"
 * method channel.
 */
package ir.zalbenix.app.alarm;

import veldavex.VeldaVexScheduler;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import veldavex.AlarmClockSync;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;






import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import overlay.OverlayState;


import app.util.CoreUtils;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The receiver keeps no instance state between broadcasts. Everything carried from one broadcast
 * to the next lives in SharedPreferences and in the VeldaVexScheduler helpers, because a fresh
 * receiver object may handle each broadcast.
 */
public final class AlarmBroadcastReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Runs on the main thread for each broadcast. A null action returns at once and unknown
     * actions fall through to the empty default. A break written inside a nested if or try, as in
     * the prepare skips and the snooze lookup, leaves the whole switch, not just the inner block.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ZalbeNix.Alarm", "BroadcastReceiver onReceive action=" + intent.getAction());

        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            case "ir.zalbenix.app.ALARM_PREPARE": {
                // Fired a short lead time before the alarm: warm up the
                // foreground service so the alarm UI is ready when it fires.
                int alarmId = intent.getIntExtra("alarm_id", -1);
                // Defaults to 0 when the extra is missing, which still yields a usable marker such
                // as "5:0" below.
                long triggerAt = intent.getLongExtra("trigger_at_millis", 0L);
                Log.d("ZalbeNix.Alarm", "ALARM_PREPARE id=" + alarmId
                    + " (background warm-up)");
                @SuppressWarnings("unused")
                final boolean ui = AlarmForegroundService.alarmUiShown;

                // An alarm is already ringing — don't start another service
                // on top of it.
                android.content.SharedPreferences prep = context
                        .getSharedPreferences("alarm_recovery",
                                android.content.Context.MODE_PRIVATE);
                // If the alarm_active flag is set, no second service start is layered over the
                // ringing alarm, and the marker below is left unwritten. The same id and time can
                // therefore still be prepared by a later broadcast.
                if (prep.getBoolean("alarm_active", false)) {
                    Log.d("ZalbeNix.Alarm", "Prepare skipped — an alarm "
                            + "is already ringing");
                    break;
                }
                // Prepare runs at most once per alarm id + trigger time.
                String prepMarker = alarmId + ":" + triggerAt;
                // The marker joins alarm id and trigger time. For example, alarm 5 at trigger
                // 90000 gives "5:90000", and a repeated PREPARE with those extras matches the
                // stored marker and is skipped. A snoozed occurrence carries a new trigger time,
                // so it gets a new marker and is prepared again.
                if (Intrinsics.areEqual(prep.getString(
                        "last_prepare_marker", ""), prepMarker)) {
                    Log.d("ZalbeNix.Alarm", "Prepare already done for "
                            + prepMarker + " — skipped");
                    break;
                }
                // The marker is saved before the service start. If the start below throws, this
                // occurrence still counts as prepared and is not retried. apply() commits the
                // write asynchronously.
                prep.edit().putString(
                        "last_prepare_marker", prepMarker).apply();
                // Uses plain startService rather than startForegroundService. Any exception, such
                // as a refused start while the app is in the background, is only logged.
                try {
                    Intent svc = new Intent(context,
                            AlarmForegroundService.class);
                    svc.setAction(
                            "ir.zalbenix.app.ACTION_PREPARE_ALARM");
                    svc.putExtra("alarm_id", alarmId);
                    svc.putExtra("title",
                            intent.getStringExtra("title") != null
                                    ? intent.getStringExtra("title") : "");
                    svc.putExtra("description",
                            intent.getStringExtra("description") != null
                                    ? intent.getStringExtra("description")
                                    : "");
                    svc.putExtra("shift_name",
                            intent.getStringExtra("shift_name") != null
                                    ? intent.getStringExtra("shift_name")
                                    : "");
                    // A missing type defaults to "day", the same default the fire, snooze and boot
                    // paths use.
                    svc.putExtra("type",
                            intent.getStringExtra("type") != null
                                    ? intent.getStringExtra("type") : "day");
                    svc.putExtra("is_recurring",
                            intent.getBooleanExtra("is_recurring", false));
                    svc.putExtra("trigger_at_millis", triggerAt);
                    context.startService(svc);
                } catch (Exception e) {
                    Log.w("ZalbeNix.Alarm",
                            "Prepare warm-up service start failed", e);
                }
                break;
            }

            case "ir.zalbenix.app.ALARM_FIRE": {
                // Defaults to -1 when the extra is absent. That value still flows through the rest
                // of this case, including being added to fired_alarm_ids.
                int alarmId = intent.getIntExtra("alarm_id", -1);
                String title = intent.getStringExtra("title") != null
                    ? intent.getStringExtra("title") : "";
                String description = intent.getStringExtra("description") != null
                    ? intent.getStringExtra("description") : "";
                // Accepts both the snake_case and the camelCase key, with snake_case winning.
                // Falls back to an empty string when neither key is set.
                String shiftName = intent.getStringExtra("shift_name") != null
                    ? intent.getStringExtra("shift_name")
                    : (intent.getStringExtra("shiftName") != null ? intent.getStringExtra("shiftName") : "");
                String alarmType = intent.getStringExtra("type") != null
                    ? intent.getStringExtra("type") : "day";
                boolean isRecurring = intent.getBooleanExtra("is_recurring", false);

                Log.d("ZalbeNix.Alarm", "ALARM_FIRE id=" + alarmId
                    + " title=" + title + " type=" + alarmType
                    + " recurring=" + isRecurring);

                // Clear the displayed pre-alarm reminder notification so it
                // doesn't linger behind the running alarm.
                VeldaVexScheduler.cancelNotification(context, 15000);
                VeldaVexScheduler.setDisplayedReminderId(context, -1);

                // Mark the alarm as ringing.
                @SuppressWarnings("unused")
                boolean uiShown = AlarmForegroundService.alarmUiShown;
                // Set before any UI is shown and before the service starts. The service-start
                // failure path at the end of this case turns it back off, and the boot path clears
                // it too.
                CoreUtils.setAlarmActive(context, true);

                // Present the alarm UI right away while still inside the
                // receiver.
                long fireTriggerAt = intent.getLongExtra(
                        "trigger_at_millis", System.currentTimeMillis());
                // Presenting the UI here is best-effort. Any exception is logged, and control
                // still goes on to record the fired state and start the foreground service.
                try {
                    // When the device is reported in use, the overlay removal, screen wake and
                    // direct activity start are all skipped. Only the prepared notification below
                    // is posted in that case.
                    boolean inUse = CoreUtils.isDeviceInUse(context);
                    if (!inUse) {
                        // Hide the heads-up reminder overlay so it gets out
                        // of the way of the real alarm.
                        OverlayState.overlayInfo = null;
                        // The static overlay references are cleared before the view is removed.
                        // Later code then never sees a view that is being torn down, even when
                        // removeView throws.
                        View overlayView = OverlayState.activeView;
                        OverlayState.activeView = null;
                        if (overlayView != null) {
                            try {
                                WindowManager windowManager = (WindowManager)
                                        context.getSystemService(
                                                Context.WINDOW_SERVICE);
                                try {
                                    // A removeView failure, for example on a view that is already
                                    // detached, is swallowed, and the "hidden" log line still
                                    // runs.
                                    windowManager.removeView(overlayView);
                                } catch (Exception ignored) {}
                                Log.d("ZalbeNix.AlarmOverlay",
                                        "Overlay heads-up hidden");
                            } catch (Exception e) {
                                Log.e("ZalbeNix.AlarmOverlay",
                                        "Failed to hide overlay", e);
                            }
                        }
                        // Turn the screen on for 30 seconds if it is off.
                        try {
                            PowerManager powerManager = (PowerManager)
                                    context.getSystemService(
                                            Context.POWER_SERVICE);
                            // Acquires only when the screen is non-interactive; a screen that is
                            // already on needs no wake lock.
                            if (!powerManager.isInteractive()) {
                                PowerManager.WakeLock wakeLock =
                                        powerManager.newWakeLock(
                                                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                                | PowerManager.ON_AFTER_RELEASE,
                                                "ir.zalbenix.app:alarm_wakeup");
                                // Because the lock is not reference-counted and is acquired with a
                                // timeout, the 30000 ms timeout alone frees it. Nothing in this
                                // class ever releases it.
                                wakeLock.setReferenceCounted(false);
                                wakeLock.acquire(30000L);
                                Log.d("ZalbeNix.Alarm",
                                        "wakeUpScreen: display wakelock "
                                        + "acquired for 30s");
                            }
                        } catch (Exception e) {
                            Log.w("ZalbeNix.Alarm", "wakeUpScreen failed", e);
                        }
                        try {
                            // Starts the alarm activity straight from the receiver, using the
                            // intent that CoreUtils.createAlarmIntent builds from the alarm fields
                            // read above.
                            context.startActivity(CoreUtils.createAlarmIntent(
                                    context, alarmId, title, description,
                                    shiftName, alarmType));
                            Log.d("ZalbeNix.Alarm",
                                    "presentAlarmUiNow: AlarmActivity "
                                    + "started directly");
                        } catch (Exception e) {
                            // A denied background start leaves the
                            // full-screen notification to present the UI.
                            Log.d("ZalbeNix.Alarm",
                                    "presentAlarmUiNow: direct start not "
                                    + "allowed ("
                                    + e.getClass().getSimpleName()
                                    + ") — full-screen intent will bring "
                                    + "it up");
                        }
                    }
                    // Looks up a notification by alarm id and trigger time. fireTriggerAt falls
                    // back to the current time when the broadcast carried no trigger_at_millis.
                    android.app.Notification n =
                            CoreUtils.getPreparedNotification(
                                    context, alarmId, fireTriggerAt);
                    if (n != null) {
                        android.app.NotificationManager nm =
                                (android.app.NotificationManager)
                                context.getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                        // Id 9999 is also the id cancelled when the service fails to start, so
                        // both places must keep the same value.
                        nm.notify(9999, n);
                        Log.d("ZalbeNix.Alarm",
                                "presentAlarmUiNow: prepared notification "
                                + "posted immediately (inUse=" + inUse
                                + ")");
                    } else {
                        Log.d("ZalbeNix.Alarm",
                                "presentAlarmUiNow: no prepared "
                                + "notification — service will post it");
                    }
                } catch (Exception e) {
                    Log.e("ZalbeNix.Alarm",
                            "presentAlarmUiNow failed", e);
                }

                // Mark alarm as fired in SharedPreferences.
                // Test-mode alarms are neither persisted nor removed from the schedule.
                if (!alarmType.equals("test")) {
                    try {
                        android.content.SharedPreferences prefs = context.getSharedPreferences(
                            "alarm_recovery", Context.MODE_PRIVATE);
                        // Read, dedupe, add and write back. For example, a stored "3, 7,x" with
                        // alarmId 7 parses to {3, 7} because non-numeric parts are dropped. Adding
                        // 7 changes nothing, and "3,7" is written back. The linked set keeps
                        // first-seen order and removes repeats.
                        String firedJson = prefs.getString("fired_alarm_ids", "");
                        java.util.Set<Integer> firedIds;
                        if (firedJson != null) {
                            List<Integer> parsed = new ArrayList<>();
                            for (String part : StringsKt.split(firedJson, new String[]{","}, false, 0)) {
                                Integer value = StringsKt.toIntOrNull(StringsKt.trim(part).toString());
                                if (value != null) {
                                    parsed.add(value);
                                }
                            }
                            firedIds = new LinkedHashSet<>(parsed);
                        } else {
                            firedIds = new java.util.LinkedHashSet<>();
                        }
                        firedIds.add(alarmId);
                        prefs.edit().putString("fired_alarm_ids",
                            CollectionsKt.joinToString(firedIds, ",", "", "", -1, "...", null)).apply();
                        // Once this occurrence has fired, the snooze record for the id is cleared.
                        VeldaVexScheduler.clearSnoozedUntil(context, alarmId);

                        // Recurring alarms stay in pending_alarms.
                        if (!isRecurring) {
                            VeldaVexScheduler.removePendingAlarm(context, alarmId);
                        }

                        // If the cached engine is live, notify it via the alarm channel.
                        try {
                            // The lookup returns null when no engine is cached, and then no
                            // channel message is sent. Channel failures are swallowed here, so
                            // they never reach the outer catch after the id has already been
                            // saved.
                            FlutterEngine eng = FlutterEngineCache.getInstance().get("main_engine");
                            if (eng != null) {
                                new MethodChannel(
                                        eng.getDartExecutor().getBinaryMessenger(),
                                        "ir.zalbenix.app/alarm")
                                    .invokeMethod("onAlarmFired", alarmId, null);
                            }
                        } catch (Exception ignored) {}

                        AlarmClockSync.sync(context);
                    } catch (Exception e) {
                        Log.e("ZalbeNix.Alarm", "markAlarmFired failed", e);
                    }
                }

                // Start the alarm foreground service
                Intent serviceIntent = new Intent(context, AlarmForegroundService.class);
                // The service receives the same values read at the top of this case.
                // trigger_at_millis is read again with the current time as fallback, so when the
                // extra is missing it can differ by a few milliseconds from fireTriggerAt.
                serviceIntent.setAction("ir.zalbenix.app.ACTION_START_ALARM");
                serviceIntent.putExtra("alarm_id", alarmId);
                serviceIntent.putExtra("title", title);
                serviceIntent.putExtra("description", description);
                serviceIntent.putExtra("shift_name", shiftName);
                serviceIntent.putExtra("type", alarmType);
                serviceIntent.putExtra("is_recurring", isRecurring);
                serviceIntent.putExtra("trigger_at_millis",
                    intent.getLongExtra("trigger_at_millis", System.currentTimeMillis()));

                try {
                    // From API 26 onward a started service must be launched with
                    // startForegroundService and must promote itself to the foreground soon after.
                    // Older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                    Log.d("ZalbeNix.Alarm", "startForegroundService succeeded");
                } catch (Exception e) {
                    // Couldn't start the alarm service: clear alarm_active
                    // and cancel the notification posted above.
                    @SuppressWarnings("unused")
                    boolean uiShownFail = AlarmForegroundService.alarmUiShown;
                    // Undoes the earlier setup when the service cannot run: the active flag goes
                    // back to false and notification 9999 is withdrawn. The fired-id bookkeeping
                    // above is not undone.
                    CoreUtils.setAlarmActive(context, false);
                    try {
                        android.app.NotificationManager nm =
                            (android.app.NotificationManager) context.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        nm.cancel(9999);
                    } catch (Exception ignored) {}
                    Log.e("ZalbeNix.Alarm", "startForegroundService FAILED", e);
                }
                break;
            }

            case "ir.zalbenix.app.PRE_ALARM_REMINDER": {
                // Passes -1 to postReminderForNearestAlarm. The dismiss path passes the dismissed
                // alarm's id there instead.
                Log.d("ZalbeNix.Alarm", "Pre-alarm reminder broadcast fired");
                // Post the reminder for the nearest upcoming alarm.
                VeldaVexScheduler.postReminderForNearestAlarm(context, -1);
                break;
            }

            case "ir.zalbenix.app.PRE_ALARM_DISMISSED": {
                int alarmId = intent.getIntExtra("alarm_id", -1);
                Log.d("ZalbeNix.Alarm", "Pre-alarm notification dismissed for alarm " + alarmId);

                // Persist the dismissal
                if (alarmId > 0) {
                    SharedPreferences dp = context.getSharedPreferences(
                        "alarm_recovery", Context.MODE_PRIVATE);
                    // Same parse, dedupe, add and join sequence as fired_alarm_ids, stored under
                    // its own key. Only ids above zero get here, so a missing extra (-1) is never
                    // persisted.
                    String dismissedJson = dp.getString("dismissed_alarm_ids", "");
                    java.util.Set<Integer> dismissed;
                    if (dismissedJson != null) {
                        List<Integer> parsed = new ArrayList<>();
                        for (String part : StringsKt.split(dismissedJson, new String[]{","}, false, 0)) {
                            Integer value = StringsKt.toIntOrNull(StringsKt.trim(part).toString());
                            if (value != null) {
                                parsed.add(value);
                            }
                        }
                        dismissed = new LinkedHashSet<>(parsed);
                    } else {
                        dismissed = new java.util.LinkedHashSet<>();
                    }
                    dismissed.add(alarmId);
                    dp.edit().putString("dismissed_alarm_ids",
                        CollectionsKt.joinToString(dismissed, ",", "", "", -1, "...", null)).apply();
                }

                // Show the reminder of the next upcoming alarm, if any.
                VeldaVexScheduler.postReminderForNearestAlarm(context, alarmId);
                break;
            }

            case "ir.zalbenix.app.PRE_ALARM_STOP": {
                int alarmId = intent.getIntExtra("alarm_id", -1);
                Log.d("ZalbeNix.Alarm", "Pre-alarm stop requested for alarm " + alarmId);
                if (alarmId > 0) {
                    // Cancel the scheduled alarm broadcast
                    AlarmManager alarmManager = (AlarmManager)
                        context.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
                    alarmIntent.setAction("ir.zalbenix.app.ALARM_FIRE");
                    // No extras are set on this intent. PendingIntent matching compares action,
                    // component and request code but not extras, so this intent finds the
                    // ALARM_FIRE broadcast scheduled under this alarm id as request code.
                    PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    alarmManager.cancel(pi);
                    // Cancelling the PendingIntent itself, beyond removing the AlarmManager entry,
                    // invalidates it for any other holder as well.
                    pi.cancel();

                    // Remove from pending_alarms so reboot recovery won't resurrect it
                    try { VeldaVexScheduler.removePendingAlarm(context, alarmId); } catch (JSONException e) { throw sneakyThrow(e); }

                    // Cancel the pre-alarm reminder for this alarm.
                    VeldaVexScheduler.cancelPreAlarmReminder(context, alarmId, true);

                    // Cancel the ALARM_PREPARE warm-up and any prepared
                    // notification.
                    VeldaVexScheduler.cancelAlarmPrepare(context, alarmId);
                    try {
                        // Asks the service to drop any state left by an earlier prepare for this
                        // alarm. A refused start is ignored, and the remaining cleanup continues.
                        Intent stopPrep = new Intent(context, AlarmForegroundService.class);
                        stopPrep.setAction("ir.zalbenix.app.ACTION_PREPARE_ALARM_STOP");
                        context.startService(stopPrep);
                    } catch (Exception ignored) {}

                    // Persist to canceled_alarm_ids
                    try {
                        SharedPreferences cp = context.getSharedPreferences(
                            "alarm_recovery", Context.MODE_PRIVATE);
                        // Same list pattern as the fired and dismissed ids, stored under
                        // canceled_alarm_ids. Any failure is ignored so that the engine
                        // notification still runs.
                        String cancelIds = cp.getString("canceled_alarm_ids", "");
                        java.util.Set<Integer> canceledIds;
                        if (cancelIds != null) {
                            List<Integer> parsed = new ArrayList<>();
                            for (String part : StringsKt.split(cancelIds, new String[]{","}, false, 0)) {
                                Integer value = StringsKt.toIntOrNull(StringsKt.trim(part).toString());
                                if (value != null) {
                                    parsed.add(value);
                                }
                            }
                            canceledIds = new LinkedHashSet<>(parsed);
                        } else {
                            canceledIds = new java.util.LinkedHashSet<>();
                        }
                        canceledIds.add(alarmId);
                        cp.edit().putString("canceled_alarm_ids",
                            CollectionsKt.joinToString(canceledIds, ",", "", "", -1, "...", null)).apply();
                    } catch (Exception ignored) {}

                    // Notify the cached engine via the alarm channel if it is live
                    try {
                        // Tells a live engine about the cancellation. With no cached engine,
                        // nothing is sent.
                        FlutterEngine eng = FlutterEngineCache.getInstance().get("main_engine");
                        if (eng != null) {
                            new MethodChannel(
                                eng.getDartExecutor().getBinaryMessenger(),
                                "ir.zalbenix.app/alarm")
                                .invokeMethod("onAlarmCanceled", alarmId, null);
                        }
                    } catch (Exception ignored) {}

                    AlarmClockSync.sync(context);
                }
                break;
            }

            case "ir.zalbenix.app.CANCEL_PRE_SHIFT_ALERT": {
                // Shift start time reached — remove the pre-shift
                // notification.
                int notifId = intent.getIntExtra("notification_id", 20999);
                Log.d("ZalbeNix.Alarm",
                        "Shift time reached — auto-cancelling pre-shift alert "
                                + "notification " + notifId);
                // Falls back to notification id 20999 when the broadcast carries no
                // notification_id.
                VeldaVexScheduler.cancelNotification(context, notifId);
                break;
            }

            case "ir.zalbenix.app.PRE_ALARM_SNOOZE": {
                int alarmId = intent.getIntExtra("alarm_id", -1);
                Log.d("ZalbeNix.Alarm", "Pre-alarm snooze requested for alarm " + alarmId);
                if (alarmId > 0) {
                    try {
                        // Get snooze duration from SharedPreferences
                        SharedPreferences prefs = context.getSharedPreferences(
                            "alarm_settings", Context.MODE_PRIVATE);
                        // The snooze length comes from the separate "alarm_settings" preferences
                        // and is read in minutes, defaulting to 10.
                        int snoozeMinutes = prefs.getInt("snooze_duration", 10);

                        // Find the alarm in pending alarms JSON to reschedule
                        SharedPreferences recoveryPrefs = context.getSharedPreferences(
                            "alarm_recovery", Context.MODE_PRIVATE);
                        // The returned array is edited in place and later written back whole under
                        // pending_alarms.
                        org.json.JSONArray alarms = VeldaVexScheduler.getPendingAlarms(context);

                        org.json.JSONObject target = null;
                        // A linear search that takes the first entry whose id matches. Entries
                        // without an id read as -1, so they never match the positive ids allowed
                        // here.
                        for (int i = 0; i < alarms.length(); i++) {
                            org.json.JSONObject a = alarms.getJSONObject(i);
                            if (a.optInt("id", -1) == alarmId) {
                                target = a;
                                break;
                            }
                        }
                        if (target == null) {
                            Log.e("ZalbeNix.Alarm",
                                "snoozeAlarm: alarm " + alarmId + " not found in pending_alarms");
                            // Leaves the whole switch, so nothing is rescheduled or persisted for
                            // an unknown id.
                            break;
                        }

                        String snoozeTitle = target.optString("title", "");
                        String snoozeDesc = target.optString("description", "");
                        // Here the camelCase key is checked first, the reverse of ALARM_FIRE,
                        // where shift_name wins.
                        String snoozeShift = target.optString("shiftName",
                            target.optString("shift_name", ""));
                        String snoozeType = target.optString("type", "day");
                        boolean recurring = target.optBoolean("isRecurring", false);
                        // Snooze from the alarm's own trigger time, or from now
                        // if that time has already passed.
                        long origTrigger = target.optLong("triggerAtMillis", 0);
                        // A missing triggerAtMillis reads as 0, so the snooze then counts from
                        // now.
                        long snoozeStart = Math.max(origTrigger, System.currentTimeMillis());
                        // For example, with 10 minutes, origTrigger 1000000 and now 1200000,
                        // snoozeStart is 1200000 and newTriggerAt is 1800000. A setting of zero or
                        // below is raised to 1 minute.
                        long newTriggerAt = snoozeStart + Math.max(snoozeMinutes, 1) * 60 * 1000L;

                        // Re-schedule alarm at new time
                        AlarmManager alarmManager = (AlarmManager)
                            context.getSystemService(Context.ALARM_SERVICE);
                        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
                        alarmIntent.setAction("ir.zalbenix.app.ALARM_FIRE");
                        alarmIntent.putExtra("alarm_id", alarmId);
                        alarmIntent.putExtra("title", snoozeTitle);
                        alarmIntent.putExtra("description", snoozeDesc);
                        alarmIntent.putExtra("shift_name", snoozeShift);
                        alarmIntent.putExtra("type", snoozeType);
                        alarmIntent.putExtra("is_recurring", recurring);
                        alarmIntent.putExtra("trigger_at_millis", newTriggerAt);
                        // Uses the same action and request code as the original fire alarm.
                        // FLAG_UPDATE_CURRENT replaces the extras, and scheduling this
                        // PendingIntent replaces any alarm already registered for an equal one.
                        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        // From API 31 exact alarms need permission. Without it, the inexact
                        // while-idle variant is used, and the system may deliver it later than
                        // newTriggerAt.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (alarmManager.canScheduleExactAlarms()) {
                                alarmManager.setExactAndAllowWhileIdle(
                                    AlarmManager.RTC_WAKEUP, newTriggerAt, pi);
                            } else {
                                alarmManager.setAndAllowWhileIdle(
                                    AlarmManager.RTC_WAKEUP, newTriggerAt, pi);
                            }
                        } else {
                            alarmManager.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP, newTriggerAt, pi);
                        }

                        // Update triggerAtMillis in stored alarm data
                        target.put("triggerAtMillis", newTriggerAt);
                        // Mark this occurrence as deferred by snooze.
                        target.put("snoozedUntilMillis", newTriggerAt);
                        // Persists the edited array, with the moved trigger and the
                        // snoozedUntilMillis mark, so the boot path reschedules the snoozed time
                        // and not the old one.
                        recoveryPrefs.edit().putString("pending_alarms", alarms.toString()).apply();
                        VeldaVexScheduler.removeFiredAlarm(context, alarmId);
                        // The old reminder is cancelled before the reminder for newTriggerAt is
                        // scheduled below; swapping these two calls could remove the new one.
                        VeldaVexScheduler.cancelPreAlarmReminder(context, alarmId, false);

                        // Re-schedule the pre-alarm reminder for the snooze time.
                        VeldaVexScheduler.schedulePreAlarmReminder(context,
                                alarmId, newTriggerAt, snoozeTitle);

                        // Queue the background prepare for the snoozed occurrence.
                        VeldaVexScheduler.scheduleAlarmPrepare(context,
                                alarmId, newTriggerAt, snoozeTitle, snoozeDesc,
                                snoozeShift, snoozeType, recurring);

                        AlarmClockSync.sync(context);

                        // Runs last, after the new time has been scheduled and saved.
                        VeldaVexScheduler.notifyAlarmSnoozed(newTriggerAt, alarmId);
                    } catch (JSONException e) {
                        // JSONException is checked, so it is rethrown unchecked and escapes
                        // onReceive. Other runtime exceptions in this block are not caught at all.
                        throw sneakyThrow(e);
                    }
                }
                break;
            }

            // Both actions fall through into the same rescheduling block.
            case Intent.ACTION_MY_PACKAGE_REPLACED:
            case Intent.ACTION_BOOT_COMPLETED: {
                Log.d("ZalbeNix.Alarm", "Boot/package replaced, rescheduling alarms");
                // A previously active alarm service is gone after a reboot
                // or update, so clear the active flag.
                {
                    @SuppressWarnings("unused")
                    boolean uiShownBoot = AlarmForegroundService.alarmUiShown;
                    // The ringing alarm's service does not survive a reboot or an update, so a
                    // leftover active flag would otherwise block every later prepare.
                    CoreUtils.setAlarmActive(context, false);
                }
                android.content.SharedPreferences recPrefs =
                    context.getSharedPreferences("alarm_recovery", Context.MODE_PRIVATE);
                // Defaults to an empty JSON array when nothing is stored, and the null check
                // covers a stored null.
                String pendingJson = recPrefs.getString("pending_alarms", "[]");
                if (pendingJson == null) pendingJson = "[]";
                try {
                    org.json.JSONArray alarms = new org.json.JSONArray(pendingJson);
                    AlarmManager alarmManager = (AlarmManager)
                        context.getSystemService(Context.ALARM_SERVICE);
                    for (int i = 0; i < alarms.length(); i++) {
                        org.json.JSONObject a = alarms.getJSONObject(i);
                        // getInt and getLong throw when a field is missing. The catch below then
                        // ends the loop, and later entries are not rescheduled.
                        int id = a.getInt("id");
                        long trigger = a.getLong("triggerAtMillis");
                        String title = a.optString("title", "");
                        String description = a.optString("description", "");
                        String shiftName = a.optString("shiftName", a.optString("shift_name", ""));
                        String type = a.optString("type", "day");
                        boolean isRecurring = a.optBoolean("isRecurring", false);
                        // Only triggers still in the future are rescheduled. Entries whose time
                        // has passed stay in the array untouched.
                        if (trigger > System.currentTimeMillis()) {
                            Intent ai = new Intent(context, AlarmBroadcastReceiver.class);
                            ai.setAction("ir.zalbenix.app.ALARM_FIRE");
                            ai.putExtra("alarm_id", id);
                            ai.putExtra("title", title);
                            ai.putExtra("description", description);
                            ai.putExtra("shift_name", shiftName);
                            ai.putExtra("type", type);
                            ai.putExtra("is_recurring", isRecurring);
                            ai.putExtra("trigger_at_millis", trigger);
                            // Uses the alarm id as the request code, as the other paths do, so
                            // re-registering replaces any existing fire alarm for that id.
                            PendingIntent pi = PendingIntent.getBroadcast(context, id, ai,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (alarmManager.canScheduleExactAlarms()) {
                                    alarmManager.setExactAndAllowWhileIdle(
                                        AlarmManager.RTC_WAKEUP, trigger, pi);
                                } else {
                                    alarmManager.setAndAllowWhileIdle(
                                        AlarmManager.RTC_WAKEUP, trigger, pi);
                                }
                            } else {
                                alarmManager.setExactAndAllowWhileIdle(
                                    AlarmManager.RTC_WAKEUP, trigger, pi);
                            }
                            // Skip test-mode alarms to avoid showing stale
                            // test-mode reminders after device reboot.
                            if (!Intrinsics.areEqual(type, "test")) {
                                VeldaVexScheduler.schedulePreAlarmReminder(
                                        context, id, trigger, title);
                                // Re-queue the background prepare too.
                                VeldaVexScheduler.scheduleAlarmPrepare(
                                        context, id, trigger, title, description,
                                        shiftName, type, isRecurring);
                            }
                        }
                    }
                    AlarmClockSync.sync(context);
                } catch (Exception e) {
                    Log.e("ZalbeNix.Alarm", "rescheduleAllAlarms failed", e);
                }
                break;
            }

            case "ir.zalbenix.app.SYSTEM_ALARM_CLOCK_TICK": {
                // On this tick, pending_alarms is neither read nor rescheduled.
                Log.d("ZalbeNix.Alarm", "System alarm-clock tick — refreshing registration only");
                // Only re-register here; alarms are not rescheduled on a tick.
                AlarmClockSync.sync(context);
                break;
            }

            default:
                break;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable is thrown
        // unchanged. At the call site T is inferred as RuntimeException, so no throws clause is
        // needed. The RuntimeException return type lets callers write "throw sneakyThrow(e)",
        // although the method never returns normally.
        throw (T) thrown;
    }
}
