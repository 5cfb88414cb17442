/*
 * Posts and maintains one ongoing status-bar notification showing the present shift (or a rest
 * state) and the next upcoming shift. postNotification drives the flow: it ensures the channel
 * exists and reads a CurrentNextShiftResult from ShiftScheduleReader. It then fills a custom
 * RemoteViews through buildCollapsedView, posts it under a fixed id, checks that it became active,
 * and arms refresh alarms through scheduleAutoRefresh, scheduleAlarm and createRefreshIntent. If
 * that path throws, a plain-text notification with the same id and channel replaces any earlier
 * one. The only state shared between calls is a SharedPreferences flag and the alarm
 * PendingIntents, each keyed by a fixed request code.
 */
package app.shift.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.R;
import ir.zalbenix.app.notification.CurrentNextShiftRefreshReceiver;
import ir.zalbenix.app.notification.NotificationRefreshReceiver;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.core.app.NotificationCompat;


/**
 * Current/next shift ongoing notification, rendered as a collapsed custom
 * {@link RemoteViews} in light or dark colors, with a plain-text fallback
 * when building the custom view fails.
 */
public abstract class CurrentNextShiftNotification {
    /**
     * Returns a diagnostic map instead of throwing, because both the main path and the fallback
     * catch every Exception. The keys are notificationsEnabled, posted, path and
     * confirmedImmediately, plus error on the fallback path only. LinkedHashMap keeps the keys in
     * insertion order.
     */
    public static LinkedHashMap postNotification(Context context) {
        RemoteViews buildCollapsedView;
        CurrentNextShiftResult scheduledResult;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            // On API 26 and above the channel must exist before posting, since the builder targets
            // "sb_current_next_shift_v2".
            CurrentNextShiftNotification.ensureChannel(context);
            Object systemService = context.getSystemService("notification");
            NotificationManager notificationManager = (NotificationManager) systemService;
            boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
            linkedHashMap.put("notificationsEnabled", Boolean.valueOf(areNotificationsEnabled));
            // A disabled state is only logged and reported in the map; the code still builds,
            // posts and schedules as usual.
            if (!areNotificationsEnabled) {
                Log.w("CurrentNextShiftNotif", "Notifications disabled at system level (permission/per-app toggle) \u2014 notification will not be visible");
            }
            // An exception while reading the schedule or building the view sends control to the
            // fallback text path below.
            CurrentNextShiftResult result = ShiftScheduleReader.readSchedule(context);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "sb_current_next_shift_v2");
            Notification notification = notificationBuilder.notification;
            notification.icon = R.drawable.ic_notification_small;
            buildCollapsedView = CurrentNextShiftNotification.buildCollapsedView(context, result);
            notificationBuilder.contentView = buildCollapsedView;
            notificationBuilder.setFlag(2, true);
            notificationBuilder.setFlag(16, false);
            notificationBuilder.priority = 0;
            notificationBuilder.category = "status";
            notificationBuilder.visibility = 1;
            notificationBuilder.contentIntent = CurrentNextShiftNotification.createContentIntent(context);
            notificationBuilder.setFlag(8, true);
            notificationBuilder.setSound(null);
            notification.vibrate = null;
            Notification build = notificationBuilder.build();
            // The fallback and hasActiveNotification use the same id, so posting again replaces
            // the existing notification rather than adding a second one.
            notificationManager.notify(20101, build);
            Log.d("CurrentNextShiftNotif", "Native current/next notification posted (collapsed custom view)");
            linkedHashMap.put("posted", Boolean.TRUE);
            linkedHashMap.put("path", "collapsed_view");
            // hasActiveNotification returns true when its lookup throws, so confirmedImmediately
            // is also true in that case.
            boolean hasActiveNotification = CurrentNextShiftNotification.hasActiveNotification(context, notificationManager);
            linkedHashMap.put("confirmedImmediately", Boolean.valueOf(hasActiveNotification));
            if (hasActiveNotification) {
                Log.d("CurrentNextShiftNotif", "Notification confirmed active in system");
                scheduledResult = result;
            } else {
                Log.w("CurrentNextShiftNotif", "Notification NOT found right after posting \u2014 checking again after delay");
                // The second check runs on the main looper 400 ms later, after this method has
                // returned its map, so its outcome never reaches the caller.
                new Handler(Looper.getMainLooper()).postDelayed(new NotificationCheckTask(context, notificationManager, areNotificationsEnabled, result, 0), 400L);
                scheduledResult = result;
            }
            // The "enabled" flag is set on both the main and the fallback path, so it records that
            // posting was requested, not that it succeeded.
            SharedPreferences sharedPreferences = context.getSharedPreferences("current_next_shift_notif", 0);
            sharedPreferences.edit().putBoolean("enabled", true).apply();
            // Alarm failures are caught separately, so a notification that was posted still
            // returns posted=true and path=collapsed_view.
            try {
                CurrentNextShiftNotification.scheduleAutoRefresh(context, scheduledResult);
                return linkedHashMap;
            } catch (Exception e) {
                Log.e("CurrentNextShiftNotif", "scheduleAutoRefresh failed", e);
                return linkedHashMap;
            }
        } catch (Exception e) {
            // The fallback uses the same channel, icon and id as the main path, but with fixed
            // title and text instead of the custom view and with no content intent; it schedules
            // no refresh alarms.
            Log.e("CurrentNextShiftNotif", "postNotification failed \u2014 using fallback", e);
            boolean posted;
            try {
                CurrentNextShiftNotification.ensureChannel(context);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "sb_current_next_shift_v2");
                Notification notification = notificationBuilder.notification;
                notification.icon = R.drawable.ic_notification_small;
                notificationBuilder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength("\u0634\u06cc\u0641\u062a \u0641\u0639\u0644\u06cc \u0648 \u0628\u0639\u062f\u06cc");
                notificationBuilder.contentText = NotificationCompat.Builder.limitCharSequenceLength("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0634\u06cc\u0641\u062a\u2026");
                notificationBuilder.setFlag(2, true);
                notificationBuilder.setFlag(16, false);
                notificationBuilder.priority = 0;
                notificationBuilder.category = "status";
                notificationBuilder.visibility = 1;
                notificationBuilder.setFlag(8, true);
                notificationBuilder.setSound(null);
                notification.vibrate = null;
                Notification build = notificationBuilder.build();
                Object systemService = context.getSystemService("notification");
                ((NotificationManager) systemService).notify(20101, build);
                Log.d("CurrentNextShiftNotif", "Fallback text notification posted");
                posted = true;
            } catch (Exception fallbackError) {
                Log.e("CurrentNextShiftNotif", "Fallback notification failed", fallbackError);
                posted = false;
            }
            linkedHashMap.put("posted", Boolean.valueOf(posted));
            linkedHashMap.put("path", "fallback_text");
            // getMessage can be null, so toString supplies at least the exception's class name.
            String message = e.getMessage();
            if (message == null) {
                message = e.toString();
            }
            linkedHashMap.put("error", message);
            SharedPreferences sharedPreferences = context.getSharedPreferences("current_next_shift_notif", 0);
            sharedPreferences.edit().putBoolean("enabled", true).apply();
            return linkedHashMap;
        }
    }

    /**
     * Does nothing below API 26. Otherwise it deletes a legacy "sb_current_next_shift" channel
     * unless that channel's importance is 0 (IMPORTANCE_NONE); in that case it returns without
     * creating the v2 channel.
     */
    public static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            Object systemService = context.getSystemService("notification");
            NotificationManager notificationManager = (NotificationManager) systemService;
            try {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("sb_current_next_shift");
                if (notificationChannel != null) {
                    if (notificationChannel.getImportance() != 0) {
                        notificationManager.deleteNotificationChannel("sb_current_next_shift");
                        Log.d("CurrentNextShiftNotif", "Deleted legacy channel sb_current_next_shift (importance=" + notificationChannel.getImportance() + ")");
                    } else {
                        Log.d("CurrentNextShiftNotif", "Legacy channel was blocked by user (IMPORTANCE_NONE) \u2014 respecting user choice, skipping v2");
                        return;
                    }
                }
            } catch (Exception e) {
                Log.w("CurrentNextShiftNotif", "Failed to delete legacy channel: " + e.getMessage());
            }
            // The channel is created only when absent, so repeated calls leave an existing v2
            // channel and any user changes to it untouched.
            if (notificationManager.getNotificationChannel("sb_current_next_shift_v2") == null) {
                // Importance 3 is the default level; sound and vibration are off, the badge is
                // hidden, and lockscreen visibility 1 makes the channel public.
                NotificationChannel channel = new NotificationChannel("sb_current_next_shift_v2", "\u0634\u06cc\u0641\u062a \u0641\u0639\u0644\u06cc \u0648 \u0628\u0639\u062f\u06cc", 3);
                channel.setDescription("\u0646\u0645\u0627\u06cc\u0634 \u0634\u06cc\u0641\u062a \u0641\u0639\u0644\u06cc \u0648 \u0628\u0639\u062f\u06cc \u062f\u0631 \u0646\u0648\u0627\u0631 \u0648\u0636\u0639\u06cc\u062a (\u0646\u0645\u0627\u06cc \u0628\u0648\u0645\u06cc)");
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(1);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
                Log.d("CurrentNextShiftNotif", "Channel created (importance=DEFAULT, silent but visible): sb_current_next_shift_v2");
            }
        }
    }

    /**
     * Scans the active notifications for id 20101 whose package, compared with Intrinsics.areEqual, matches this
     * app's package. Any exception during the scan counts as found.
     */
    public static boolean hasActiveNotification(Context context, NotificationManager notificationManager) {
        try {
            for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                if (statusBarNotification.getId() == 20101 && Intrinsics.areEqual(statusBarNotification.getPackageName(), context.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.w("CurrentNextShiftNotif", "activeNotifications check failed: " + e.getMessage());
            return true;
        }
    }

    /**
     * The current slot shows title, time range and a dot tinted with colorInt, or a rest label
     * when current is null. The next slot shows title, time range and an accent info line, or a
     * muted placeholder when next is null. An exception thrown here reaches postNotification's
     * fallback.
     */
    public static RemoteViews buildCollapsedView(Context context, CurrentNextShiftResult currentNextShiftResult) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_current_next_shift);
        // Masking uiMode with 48 keeps the night-mode bits, and 32 means night mode is on; that
        // selects the dark palette and the dark background drawable.
        boolean isDark = (context.getResources().getConfiguration().uiMode & 48) == 32;
        int titleColor = Color.parseColor(isDark ? "#FFF0F0F0" : "#FF171717");
        int timeColor = Color.parseColor(isDark ? "#FFB0B0B0" : "#FF6B7280");
        int mutedColor = Color.parseColor(isDark ? "#FF707070" : "#FF9CA3AF");
        int accentColor = Color.parseColor(isDark ? "#FF60A5FA" : "#FF2563EB");
        int dividerColor = Color.parseColor(isDark ? "#FF252830" : "#FFE5E7EB");
        remoteViews.setInt(R.id.cns_root, "setBackgroundResource", isDark ? R.drawable.notification_cns_bg_dark : R.drawable.notification_cns_bg_light);
        remoteViews.setInt(R.id.cns_divider, "setBackgroundColor", dividerColor);
        ShiftInfo shiftInfo = currentNextShiftResult.current;
        if (shiftInfo != null) {
            // Visibility 0 shows a view and 8 removes it (GONE); the three current-shift views and
            // the rest container are swapped opposite ways.
            remoteViews.setViewVisibility(R.id.cns_current_title, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.cns_current_dot, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.cns_current_time, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.cns_rest_container, View.GONE);
            remoteViews.setTextViewText(R.id.cns_current_title, shiftInfo.title);
            // Minutes are taken modulo 1440 so that times past midnight wrap to a time of day:
            // startMinutes 1320 and endMinutes 1800 are formatted from 1320 and 360.
            remoteViews.setTextViewText(R.id.cns_current_time, ShiftScheduleReader.formatMinutes(shiftInfo.startMinutes % 1440) + " - " + ShiftScheduleReader.formatMinutes(shiftInfo.endMinutes % 1440));
            remoteViews.setTextColor(R.id.cns_current_title, titleColor);
            remoteViews.setTextColor(R.id.cns_current_time, timeColor);
            // A tint failure is logged, and the view stays untinted.
            try {
                remoteViews.setInt(R.id.cns_current_dot, "setColorFilter", shiftInfo.colorInt);
            } catch (Exception e) {
                Log.w("CurrentNextShiftNotif", "Failed to tint current dot: " + e.getMessage());
            }
        } else {
            remoteViews.setViewVisibility(R.id.cns_current_title, View.GONE);
            remoteViews.setViewVisibility(R.id.cns_current_dot, View.GONE);
            remoteViews.setViewVisibility(R.id.cns_current_time, View.GONE);
            remoteViews.setViewVisibility(R.id.cns_rest_container, View.VISIBLE);
            remoteViews.setTextViewText(R.id.cns_rest_label, "\u062f\u0631\u062d\u0627\u0644 \u0627\u0633\u062a\u0631\u0627\u062d\u062a");
            remoteViews.setTextColor(R.id.cns_rest_label, mutedColor);
            try {
                remoteViews.setInt(R.id.cns_rest_icon, "setColorFilter", mutedColor);
            } catch (Exception e) {
                Log.w("CurrentNextShiftNotif", "Failed to tint rest icon: " + e.getMessage());
            }
        }
        ShiftInfo nextShiftInfo = currentNextShiftResult.next;
        if (nextShiftInfo != null) {
            remoteViews.setViewVisibility(R.id.cns_next_title, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.cns_next_time, View.VISIBLE);
            remoteViews.setTextViewText(R.id.cns_next_title, nextShiftInfo.title);
            remoteViews.setTextViewText(R.id.cns_next_time, ShiftScheduleReader.formatMinutes(nextShiftInfo.startMinutes % 1440) + " - " + ShiftScheduleReader.formatMinutes(nextShiftInfo.endMinutes % 1440));
            remoteViews.setTextColor(R.id.cns_next_title, titleColor);
            remoteViews.setTextColor(R.id.cns_next_time, timeColor);
            Long nextStartMillis = currentNextShiftResult.nextStartMillis;
            Calendar today = Calendar.getInstance();
            String todayKey = ShiftScheduleReader.formatDateKey(today);
            String dateKey = nextShiftInfo.dateKey;
            // Both date keys pass through toGregorian and are set on cleared Calendars at
            // midnight, so the difference is in whole days. If either key fails to parse,
            // daysUntil is 0.
            int[] todayParts = ShiftScheduleReader.parseDateKey(todayKey);
            // Whole days between today and the next shift's date
            long daysUntil;
            int[] dateParts;
            if (todayParts != null && (dateParts = ShiftScheduleReader.parseDateKey(dateKey)) != null) {
                int[] todayGregorian = ShiftScheduleReader.jalaliToGregorian(todayParts[0], todayParts[1], todayParts[2]);
                int[] dateGregorian = ShiftScheduleReader.jalaliToGregorian(dateParts[0], dateParts[1], dateParts[2]);
                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.clear();
                todayCalendar.set(todayGregorian[0], todayGregorian[1] - 1, todayGregorian[2]);
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.clear();
                dateCalendar.set(dateGregorian[0], dateGregorian[1] - 1, dateGregorian[2]);
                daysUntil = (dateCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis()) / 86400000L;
            } else {
                daysUntil = 0L;
            }
            String nextInfo;
            // A value of 0 or less picks the first fixed label, 1 picks the second, and larger
            // values give a weekday name plus the day of month.
            if (daysUntil <= 0L) {
                nextInfo = "\u0627\u0645\u0631\u0648\u0632";
            } else if (daysUntil == 1L) {
                nextInfo = "\u0641\u0631\u062f\u0627";
            } else {
                // Weekday name followed by the day of month
                List parts = StringsKt.split(dateKey, new String[]{"-"}, false, 0);
                int weekday;
                // If the list built from dateKey does not have exactly three entries, weekday
                // stays 0. A non-numeric entry makes Integer.parseInt throw.
                if (parts.size() != 3) {
                    weekday = 0;
                } else {
                    int[] gregorian = ShiftScheduleReader.jalaliToGregorian(Integer.parseInt((String) parts.get(0)), Integer.parseInt((String) parts.get(1)),
                            Integer.parseInt((String) parts.get(2)));
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(gregorian[0], gregorian[1] - 1, gregorian[2]);
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Taking it modulo 7 maps
                    // Saturday to 0, Sunday to 1 and Friday to 6, and that is the index into
                    // WEEKDAY_NAMES.
                    weekday = calendar.get(Calendar.DAY_OF_WEEK) % 7;
                }
                // 45 is the char '-'. The day of month is parsed from the text after the last
                // dash, or from the whole key when there is no dash; if StringsKt.toIntOrNull returns null, 0 is
                // used.
                int lastDash = dateKey.lastIndexOf(45, dateKey.length() - 1);
                Integer day = StringsKt.toIntOrNull(lastDash != -1 ? dateKey.substring(lastDash + 1, dateKey.length()) : dateKey);
                int dayOfMonth = day != null ? day.intValue() : 0;
                nextInfo = ShiftScheduleReader.weekdayNames[weekday] + " " + ShiftScheduleReader.toPersianDigits(dayOfMonth);
            }
            // Time left until the next shift starts, in days, hours or minutes
            String remaining = "";
            if (nextStartMillis != null) {
                // Only a start in the future produces text. Integer division truncates: 3000
                // minutes gives 2 days, 150 minutes gives 2 hours, and 30 seconds gives 0 minutes.
                long untilStart = nextStartMillis - System.currentTimeMillis();
                if (untilStart > 0L) {
                    long minutes = untilStart / 60000L;
                    if (minutes >= 1440L) {
                        remaining = ShiftScheduleReader.toPersianDigits((int) (minutes / 1440)).concat(" \u0631\u0648\u0632 \u062f\u06cc\u06af\u0631");
                    } else if (minutes >= 60L) {
                        remaining = ShiftScheduleReader.toPersianDigits((int) (minutes / 60)).concat(" \u0633\u0627\u0639\u062a \u062f\u06cc\u06af\u0631");
                    } else {
                        remaining = ShiftScheduleReader.toPersianDigits((int) minutes).concat(" \u062f\u0642\u06cc\u0642\u0647 \u062f\u06cc\u06af\u0631");
                    }
                }
            }
            // The remaining time is appended after a middle dot only when it is non-empty, so a
            // past or missing start leaves only the day label.
            if (remaining.length() != 0) {
                nextInfo = nextInfo + " \u00b7 " + remaining;
            }
            if (nextInfo.length() == 0) {
                remoteViews.setViewVisibility(R.id.cns_next_info, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.cns_next_info, View.VISIBLE);
                remoteViews.setTextColor(R.id.cns_next_info, accentColor);
                remoteViews.setTextViewText(R.id.cns_next_info, nextInfo);
            }
        } else {
            // With no next shift, the title view shows a muted fixed message and the time and info
            // lines are removed.
            remoteViews.setViewVisibility(R.id.cns_next_title, View.VISIBLE);
            remoteViews.setTextColor(R.id.cns_next_title, mutedColor);
            remoteViews.setTextViewText(R.id.cns_next_title, "\u0634\u06cc\u0641\u062a \u0622\u06cc\u0646\u062f\u0647\u200c\u0627\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a");
            remoteViews.setViewVisibility(R.id.cns_next_time, View.GONE);
            remoteViews.setViewVisibility(R.id.cns_next_info, View.GONE);
        }
        return remoteViews;
    }

    /**
     * Builds the current line and then the next line, with the same modulo-1440 formatting and
     * null handling as buildCollapsedView, and passes them to Pair in that order.
     */
    public static Pair buildNotificationText(CurrentNextShiftResult currentNextShiftResult) {
        String currentText;
        String nextText;
        ShiftInfo shiftInfo = currentNextShiftResult.current;
        if (shiftInfo != null) {
            String currentTitle = shiftInfo.title;
            String currentStart = ShiftScheduleReader.formatMinutes(shiftInfo.startMinutes % 1440);
            String currentEnd = ShiftScheduleReader.formatMinutes(shiftInfo.endMinutes % 1440);
            currentText = "\u0634\u06cc\u0641\u062a \u0641\u0639\u0644\u06cc: " + currentTitle + " (" + currentStart + " - " + currentEnd + ")";
        } else {
            currentText = "\u062f\u0631\u062d\u0627\u0644 \u0627\u0633\u062a\u0631\u0627\u062d\u062a";
        }
        ShiftInfo nextShiftInfo = currentNextShiftResult.next;
        if (nextShiftInfo != null) {
            String nextTitle = nextShiftInfo.title;
            String nextStart = ShiftScheduleReader.formatMinutes(nextShiftInfo.startMinutes % 1440);
            String nextEnd = ShiftScheduleReader.formatMinutes(nextShiftInfo.endMinutes % 1440);
            nextText = "\u0634\u06cc\u0641\u062a \u0628\u0639\u062f\u06cc: " + nextTitle + " (" + nextStart + " - " + nextEnd + ")";
        } else {
            nextText = "\u0634\u06cc\u0641\u062a \u0622\u06cc\u0646\u062f\u0647\u200c\u0627\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a";
        }
        return new Pair(currentText, nextText);
    }

    /**
     * Opens MainActivity with a launcher-style intent. Its request code 30010 differs from those
     * of the refresh broadcasts.
     */
    public static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, (Class<?>) MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // NEW_TASK | CLEAR_TOP | SINGLE_TOP
        intent.addFlags(872415232);
        // UPDATE_CURRENT | IMMUTABLE
        return PendingIntent.getActivity(context, 30010, intent, 201326592);
    }

    /**
     * Arms two broadcasts: an exact one with request code 30011 at the chosen boundary, and an
     * inexact one with 30012 one hour from now. Because the request codes are fixed, calling again
     * replaces the earlier alarms instead of adding more.
     */
    public static void scheduleAutoRefresh(Context context, CurrentNextShiftResult currentNextShiftResult) {
        long currentTimeMillis = System.currentTimeMillis();
        // Candidate refresh times: end of the current shift, start of the next one, next midnight
        ArrayList arrayList = new ArrayList();
        Long currentEnd = currentNextShiftResult.currentEndMillis;
        // Only future times become candidates, so a shift end that has already passed is dropped.
        if (currentEnd != null) {
            long currentEndValue = currentEnd.longValue();
            if (currentEndValue > currentTimeMillis) {
                arrayList.add(Long.valueOf(currentEndValue));
            }
        }
        Long nextStart = currentNextShiftResult.nextStartMillis;
        if (nextStart != null) {
            long nextStartValue = nextStart.longValue();
            if (nextStartValue > currentTimeMillis) {
                arrayList.add(Long.valueOf(nextStartValue));
            }
        }
        // Fields 5, 11, 12, 13 and 14 are DATE, HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so
        // this yields the next local midnight (at 22:15 it gives 00:00 tomorrow). Midnight is
        // always added, so the list is never empty.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis();
        arrayList.add(Long.valueOf(timeInMillis));
        Object systemService = context.getSystemService("alarm");
        AlarmManager alarmManager = (AlarmManager) systemService;
        // The boundary is whatever CollectionsKt.minOrNull returns for the candidate list, or midnight when it
        // returns null.
        Long earliest = (Long) CollectionsKt.minOrNull((Iterable<Long>) arrayList);
        long boundary = earliest != null ? earliest.longValue() : timeInMillis;
        CurrentNextShiftNotification.scheduleAlarm(context, alarmManager, boundary, 30011, true);
        // 3600000 ms is one hour; this alarm is requested no matter what the shift times are.
        CurrentNextShiftNotification.scheduleAlarm(context, alarmManager, currentTimeMillis + 3600000, 30012, false);
        Log.d("CurrentNextShiftNotif", "Auto-refresh scheduled: boundary=" + boundary);
    }

    /**
     * From API 31 on, setExactAndAllowWhileIdle throws SecurityException without the exact-alarm
     * permission, so setAndAllowWhileIdle is used instead. Type 0 is RTC_WAKEUP, a wall-clock time
     * that wakes the device.
     */
    public static void scheduleAlarm(Context context, AlarmManager alarmManager, long triggerAtMillis, int requestCode, boolean exact) {
        PendingIntent createRefreshIntent = CurrentNextShiftNotification.createRefreshIntent(context, requestCode);
        boolean canScheduleExact = true;
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            canScheduleExact = false;
        }
        if (exact && canScheduleExact) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, createRefreshIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, createRefreshIntent);
        }
    }

    /**
     * Every refresh alarm targets CurrentNextShiftRefreshReceiver with the same action, so only
     * requestCode tells them apart, and each code holds one alarm.
     */
    public static PendingIntent createRefreshIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, (Class<?>) CurrentNextShiftRefreshReceiver.class);
        intent.setAction("ir.zalbenix.app.CURRENT_NEXT_SHIFT_REFRESH");
        return PendingIntent.getBroadcast(context, requestCode, intent, 201326592);
    }

    /**
     * A separate one-hour refresh for NotificationRefreshReceiver under request code 8888,
     * independent of the current/next alarms. Below API 31 it is always exact; from 31 on it falls
     * back to inexact without permission. Each call pushes the alarm one hour ahead.
     */
    public static void scheduleNotificationRefresh(Context context) {
        Object systemService = context.getSystemService("alarm");
        AlarmManager alarmManager = (AlarmManager) systemService;
        Intent intent = new Intent(context, (Class<?>) NotificationRefreshReceiver.class);
        intent.setAction("ir.zalbenix.app.NOTIFICATION_REFRESH");
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 8888, intent, 201326592);
        long currentTimeMillis = System.currentTimeMillis() + 3600000L;
        if (Build.VERSION.SDK_INT >= 31) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTimeMillis, broadcast);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTimeMillis, broadcast);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTimeMillis, broadcast);
        }
        Log.d("NotifRefreshScheduler", "Scheduled periodic notification refresh in 3600s");
    }
}
