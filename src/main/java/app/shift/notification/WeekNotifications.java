/*
 * Shows a one-week shift summary as a notification under one fixed id. The guaranteed path is
 * postTextNotification, which calls ensureChannel so the v2 channel exists, turns the week JSON
 * into a title and one text line with buildTextContent, and posts it on a builder from
 * buildBaseNotification. A richer path fills a RemoteViews grid: populateWeekViews sets the
 * background and day headers, then calls populateDayCell for each of at most seven days, with
 * cellViewId mapping a day index to its cell view. All colors come from a NativePalette, and
 * hasActiveNotification checks whether the fixed id is still shown.
 */
package app.shift.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.R;



import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.core.app.NotificationCompat;

public abstract class WeekNotifications {
    private static final String TAG = "WeekNativeNotif";

    /**
     * Shared by buildBaseNotification and ensureChannel; on API 26 and later ensureChannel has to
     * run before a post so this channel exists.
     */
    private static final String CHANNEL_ID_V2 = "org.example.app_week_native_v2";

    /**
     * JSON field names read by populateDayCell; other fields such as dayNumber, dayName and shifts
     * are read through literal strings.
     */
    private static final String DAY_ICON_KEY = "dayIcon";

    private static final String HAS_ALARM_KEY = "hasAlarm";

    private static final String HAS_NOTE_KEY = "hasNote";

    private static final String HAS_ON_CALL_KEY = "hasOnCall";

    private static final String IS_HOLIDAY_KEY = "isHoliday";

    private static final String IS_PAST_KEY = "isPast";

    private static final String IS_TODAY_KEY = "isToday";

    /**
     * Channel id that ensureChannel removes when it still exists and is not blocked.
     */
    private static final String LEGACY_CHANNEL_ID = "org.example.app_week_native";

    /**
     * One fixed id, so each post replaces the previous week notification instead of adding
     * another; hasActiveNotification looks for the same id.
     */
    private static final int NOTIFICATION_ID = 20103;

    /**
     * Returns a builder on the v2 channel with the small icon, tap intent and shared settings
     * applied but no content; postTextNotification adds the values from buildTextContent before
     * building.
     */
    public static NotificationCompat.Builder buildBaseNotification(Context context) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        // Launcher action and category make the tap open MainActivity the same way as the app's
        // normal launch entry.
        launchIntent.setAction("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.addFlags(872415232);
        // A fixed request code, so every call asks for the same PendingIntent rather than a new
        // distinct one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 30002, launchIntent, 201326592);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_V2);

        builder.notification.icon = R.drawable.ic_notification_small;
        builder.setFlag(2, true);
        builder.setFlag(16, false);
        builder.priority = 0;
        builder.category = "status";
        builder.visibility = 1;
        builder.contentIntent = contentIntent;
        builder.setFlag(8, true);
        builder.setSound(null);
        // Clears any vibration pattern on the notification itself, matching the vibration-free
        // channel created in ensureChannel.
        builder.notification.vibrate = null;

        return builder;
    }

    /**
     * Builds the title and text pair for the plain notification, first value the week label and
     * second a single text line. Null or empty input, an empty days array and any parse error all
     * fall back to fixed placeholder text, so the result is never null.
     */
    public static Pair buildTextContent(String jsonString) {
        if (jsonString == null || jsonString.length() == 0) {
            return new Pair(
                    "خلاصه هفته",
                    "در حال به\u200cروزرسانی اطلاعات هفته…");
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            String weekLabel = json.optString("weekLabel", "خلاصه هفته");
            JSONArray days = json.optJSONArray("days");
            // A missing days array is treated as empty, which leads to the placeholder text below
            // while keeping the parsed label.
            if (days == null) days = new JSONArray();

            StringBuilder sb = new StringBuilder();
            int count = days.length();
            // Only the first seven days are used, matching the seven cells of the grid view.
            if (count > 7) count = 7;

            for (int i = 0; i < count; i++) {
                JSONObject day = days.getJSONObject(i);
                String dayName = day.optString("dayName", "");
                int dayNumber = day.optInt("dayNumber", 0);
                boolean isToday = day.optBoolean("isToday", false);
                boolean isHoliday = day.optBoolean("isHoliday", false);
                JSONArray shifts = day.optJSONArray("shifts");
                if (shifts == null) shifts = new JSONArray();

                String shiftText;
                // A holiday wins over any shifts listed for that day, and a day with no shifts
                // gets the rest label instead of an empty string.
                if (isHoliday) {
                    shiftText = "تعطیل";
                } else if (shifts.length() == 0) {
                    shiftText = "استراحت";
                } else {
                    StringBuilder shiftSb = new StringBuilder();
                    int shiftCount = shifts.length();
                    for (int j = 0; j < shiftCount; j++) {
                        // Abbreviations are joined with '+', so shifts M and N give M+N; a shift
                        // without an abbreviation adds an empty piece.
                        if (j > 0) shiftSb.append("+");
                        JSONObject shift = shifts.getJSONObject(j);
                        shiftSb.append(shift.optString("abbreviation", ""));
                    }
                    shiftText = shiftSb.toString();
                }

                // Only the line for today gets the marker suffix.
                String todayMark = isToday ? " \u25C4" : "";
                if (i > 0) sb.append("\n");
                // Example: dayName Sat, dayNumber 3, shifts M and N, isToday true produce "Sat 3:
                // M+N" followed by the marker; a missing dayNumber shows 0.
                sb.append(dayName + " " + dayNumber + ": " + shiftText + todayMark);
            }

            // Lines are joined with newlines first and the result is passed with the newline and a
            // middle-dot separator to StringsKt.replace; when no day produced a line, the placeholder text is
            // used instead.
            String text = sb.length() > 0 ? StringsKt.replace(sb.toString(), "\n", " \u00B7 ", false) : "در حال به\u200cروزرسانی اطلاعات هفته…";

            return new Pair(weekLabel, text);
        } catch (Exception e) {
            Log.w(TAG, "Failed to build text content: " + e.getMessage());
            return new Pair("خلاصه هفته", "در حال به\u200cروزرسانی اطلاعات هفته…");
        }
    }

    /**
     * Makes sure the v2 channel exists before posting; it returns at once below API 26, where
     * notification channels do not exist.
     */
    public static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT < 26) return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The legacy check runs on every call but only acts while that channel still exists.
            NotificationChannel legacy = manager.getNotificationChannel(LEGACY_CHANNEL_ID);
            if (legacy != null) {
                // If the user blocked the legacy channel entirely (IMPORTANCE_NONE),
                // respect that choice and skip creating the v2 channel.
                if (legacy.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    Log.d(TAG, "Legacy channel blocked by user (IMPORTANCE_NONE) — respecting choice, skipping v2");
                    return;
                }

                // Deleting it removes the old entry from the app's notification settings; none of
                // its settings are copied to the v2 channel, which gets the defaults below.
                manager.deleteNotificationChannel(LEGACY_CHANNEL_ID);
                Log.d(TAG, "Deleted legacy channel " + LEGACY_CHANNEL_ID
                        + " (importance=" + legacy.getImportance() + ")");
            }
        } catch (Exception e) {
            // A failure here is only logged, so the v2 channel is still created below.
            Log.w(TAG, "Failed to delete legacy channel: " + e.getMessage());
        }

        // Create the v2 channel: IMPORTANCE_DEFAULT keeps the notification
        // visible, while sound and vibration are turned off.
        if (manager.getNotificationChannel(CHANNEL_ID_V2) == null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID_V2,
                    "خلاصه هفته",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("نمایش خلاصه هفته جاری (نمای بومی)");
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
            Log.d(TAG, "Channel created (importance=DEFAULT, silent but visible): " + CHANNEL_ID_V2);
        }
    }

    /**
     * Maps day index 0 to 6 to its cell view id; any other index throws
     * IllegalArgumentException. populateDayCell and populateWeekViews use the same 0 to 6 range
     * for every per-day view group.
     */
    public static int cellViewId(int index) {
        switch (index) {
            case 0: return R.id.cell_0;
            case 1: return R.id.cell_1;
            case 2: return R.id.cell_2;
            case 3: return R.id.cell_3;
            case 4: return R.id.cell_4;
            case 5: return R.id.cell_5;
            case 6: return R.id.cell_6;
            default:
                throw new IllegalArgumentException("Invalid cell index: " + index);
        }
    }

    /**
     * Tells whether a notification with NOTIFICATION_ID from this app is currently shown; context
     * is used only for its package name, compared with Intrinsics.areEqual.
     */
    public static boolean hasActiveNotification(Context context, NotificationManager manager) {
        try {
            StatusBarNotification[] active = manager.getActiveNotifications();
            for (StatusBarNotification sbn : active) {
                if (sbn.getId() == NOTIFICATION_ID && Intrinsics.areEqual(sbn.getPackageName(), context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "activeNotifications check failed: " + e.getMessage());
            // A failed query yields true, so an error counts as the notification being shown
            // rather than missing.
            return true;
        }
        return false;
    }

    /**
     * Fills one of the seven day cells: the day number, up to two shift badges, an overflow count
     * and a row of status icons. Each view is set in both branches (shown or hidden, tinted or
     * cleared), so every call leaves the cell fully defined whatever it showed before. A shown
     * shift without abbreviation or color makes getString or getInt throw JSONException, which
     * keeps changes already made and reaches the caller.
     */
    public static void populateDayCell(RemoteViews views, int index, JSONObject day, NativePalette pal) throws JSONException {
        views.setViewVisibility(cellViewId(index), View.VISIBLE);

        // Each of the following switches throws IllegalArgumentException when index is outside 0 to 6,
        // leaving the cell only partly filled.
        int num_id;
        switch (index) {
            case 0: num_id = R.id.num_0; break;
            case 1: num_id = R.id.num_1; break;
            case 2: num_id = R.id.num_2; break;
            case 3: num_id = R.id.num_3; break;
            case 4: num_id = R.id.num_4; break;
            case 5: num_id = R.id.num_5; break;
            case 6: num_id = R.id.num_6; break;
            default:
                throw new IllegalArgumentException("Invalid num index: " + index);
        }

        int dayNum = day.optInt("dayNumber", 0);
        boolean isToday = day.optBoolean(IS_TODAY_KEY, false);
        boolean isHoliday = day.optBoolean(IS_HOLIDAY_KEY, false);
        boolean isPast = day.optBoolean(IS_PAST_KEY, false);

        views.setTextViewText(num_id, String.valueOf(dayNum));

        // Number color priority is holiday, then past, then normal, so a past holiday still uses
        // the error color.
        int numColor = isHoliday ? pal.error : isPast ? pal.textHint : pal.textPrimary;
        views.setTextColor(num_id, numColor);
        // The number for today is drawn at 10 dip instead of 9.
        views.setTextViewTextSize(num_id, TypedValue.COMPLEX_UNIT_DIP, isToday ? 10f : 9f);

        if (isHoliday) {
            int holidayBg = pal.error;
            // Alpha 31 of 255, about 12 percent, gives a faint wash of the error color behind a
            // holiday's number.
            int holidayBgTint = Color.argb(31, Color.red(holidayBg), Color.green(holidayBg), Color.blue(holidayBg));
            views.setInt(num_id, "setBackgroundColor", holidayBgTint);
        } else {
            // Zero is fully transparent, clearing a holiday tint left from an earlier fill of the
            // same cell.
            views.setInt(num_id, "setBackgroundColor", 0);
        }

        JSONArray shiftsArr = day.optJSONArray("shifts");
        if (shiftsArr == null) shiftsArr = new JSONArray();
        int totalShifts = shiftsArr.length();
        int visibleSlots;
        boolean showOverflow;
        // visibleSlots is 0 for no shifts, the count for one or two, and for three,
        // four or more 2 badges plus an overflow count; for example 5 shifts give 2 badges and
        // "+3".
        if (totalShifts == 0) {
            visibleSlots = 0;
            showOverflow = false;
        } else if (totalShifts <= 2) {
            visibleSlots = totalShifts;
            showOverflow = false;
        } else if (totalShifts == 3) {
            visibleSlots = 2;
            showOverflow = true;
        } else {
            visibleSlots = 2;
            showOverflow = true;
        }

        int s1_id;
        switch (index) {
            case 0: s1_id = R.id.s1_0; break;
            case 1: s1_id = R.id.s1_1; break;
            case 2: s1_id = R.id.s1_2; break;
            case 3: s1_id = R.id.s1_3; break;
            case 4: s1_id = R.id.s1_4; break;
            case 5: s1_id = R.id.s1_5; break;
            case 6: s1_id = R.id.s1_6; break;
            default:
                throw new IllegalArgumentException("Invalid shift1 index: " + index);
        }

        if (visibleSlots >= 1) {
            JSONObject shift0 = shiftsArr.getJSONObject(0);
            views.setTextViewText(s1_id, shift0.getString("abbreviation"));
            int shiftColor = shift0.getInt("color");
            if (isPast) {
                // Past days draw the shift color at alpha 64, about 25 percent, keeping its hue.
                shiftColor = Color.argb(64, Color.red(shiftColor), Color.green(shiftColor), Color.blue(shiftColor));
            }
            views.setInt(s1_id, "setBackgroundColor", shiftColor);
            views.setTextColor(s1_id, pal.textOnPrimary);
            views.setViewVisibility(s1_id, View.VISIBLE);
        } else {
            views.setViewVisibility(s1_id, View.GONE);
        }

        int s2_id;
        switch (index) {
            case 0: s2_id = R.id.s2_0; break;
            case 1: s2_id = R.id.s2_1; break;
            case 2: s2_id = R.id.s2_2; break;
            case 3: s2_id = R.id.s2_3; break;
            case 4: s2_id = R.id.s2_4; break;
            case 5: s2_id = R.id.s2_5; break;
            case 6: s2_id = R.id.s2_6; break;
            default:
                throw new IllegalArgumentException("Invalid shift2 index: " + index);
        }

        if (visibleSlots >= 2) {
            JSONObject shift1 = shiftsArr.getJSONObject(1);
            views.setTextViewText(s2_id, shift1.getString("abbreviation"));
            int shiftColor1 = shift1.getInt("color");
            // Same alpha 64 dimming for past days as the first badge.
            views.setInt(s2_id, "setBackgroundColor", isPast ? Color.argb(64, Color.red(shiftColor1), Color.green(shiftColor1), Color.blue(shiftColor1)) : shiftColor1);
            views.setTextColor(s2_id, pal.textOnPrimary);
            views.setViewVisibility(s2_id, View.VISIBLE);
        } else {
            views.setViewVisibility(s2_id, View.GONE);
        }

        int ovf_id;
        switch (index) {
            case 0: ovf_id = R.id.ovf_0; break;
            case 1: ovf_id = R.id.ovf_1; break;
            case 2: ovf_id = R.id.ovf_2; break;
            case 3: ovf_id = R.id.ovf_3; break;
            case 4: ovf_id = R.id.ovf_4; break;
            case 5: ovf_id = R.id.ovf_5; break;
            case 6: ovf_id = R.id.ovf_6; break;
            default:
                throw new IllegalArgumentException("Invalid overflow index: " + index);
        }

        if (showOverflow) {
            // Counts shifts that got no badge; with 4 shifts this shows "+2".
            views.setTextViewText(ovf_id, "+" + (totalShifts - visibleSlots));
            // White at alpha 153, 60 percent, behind the overflow count.
            views.setInt(ovf_id, "setBackgroundColor", Color.argb(153, 255, 255, 255));
            views.setTextColor(ovf_id, pal.textOnPrimary);
            views.setViewVisibility(ovf_id, View.VISIBLE);
        } else {
            views.setViewVisibility(ovf_id, View.GONE);
        }

        int icons_id;
        switch (index) {
            case 0: icons_id = R.id.icons_0; break;
            case 1: icons_id = R.id.icons_1; break;
            case 2: icons_id = R.id.icons_2; break;
            case 3: icons_id = R.id.icons_3; break;
            case 4: icons_id = R.id.icons_4; break;
            case 5: icons_id = R.id.icons_5; break;
            case 6: icons_id = R.id.icons_6; break;
            default:
                throw new IllegalArgumentException("Invalid icons index: " + index);
        }

        int icon_note_id;
        switch (index) {
            case 0: icon_note_id = R.id.icon_note_0; break;
            case 1: icon_note_id = R.id.icon_note_1; break;
            case 2: icon_note_id = R.id.icon_note_2; break;
            case 3: icon_note_id = R.id.icon_note_3; break;
            case 4: icon_note_id = R.id.icon_note_4; break;
            case 5: icon_note_id = R.id.icon_note_5; break;
            case 6: icon_note_id = R.id.icon_note_6; break;
            default:
                throw new IllegalArgumentException("Invalid icon note index: " + index);
        }

        // Set by any of the three flag icons below; it decides whether the whole icon row is
        // shown.
        boolean anyIconVisible = false;

        if (day.optBoolean(HAS_NOTE_KEY, false)) {
            // Each flag icon uses a platform drawable tinted through setColorFilter with a palette
            // color: info for notes, warning for alarms, error for on-call.
            views.setImageViewResource(icon_note_id, android.R.drawable.ic_menu_edit);
            views.setInt(icon_note_id, "setColorFilter", pal.info);
            views.setViewVisibility(icon_note_id, View.VISIBLE);
            anyIconVisible = true;
        } else {
            views.setViewVisibility(icon_note_id, View.GONE);
        }

        int icon_alarm_id;
        switch (index) {
            case 0: icon_alarm_id = R.id.icon_alarm_0; break;
            case 1: icon_alarm_id = R.id.icon_alarm_1; break;
            case 2: icon_alarm_id = R.id.icon_alarm_2; break;
            case 3: icon_alarm_id = R.id.icon_alarm_3; break;
            case 4: icon_alarm_id = R.id.icon_alarm_4; break;
            case 5: icon_alarm_id = R.id.icon_alarm_5; break;
            case 6: icon_alarm_id = R.id.icon_alarm_6; break;
            default:
                throw new IllegalArgumentException("Invalid icon alarm index: " + index);
        }

        if (day.optBoolean(HAS_ALARM_KEY, false)) {
            views.setImageViewResource(icon_alarm_id, android.R.drawable.ic_lock_idle_alarm);
            views.setInt(icon_alarm_id, "setColorFilter", pal.warning);
            views.setViewVisibility(icon_alarm_id, View.VISIBLE);
            anyIconVisible = true;
        } else {
            views.setViewVisibility(icon_alarm_id, View.GONE);
        }

        int icon_phone_id;
        switch (index) {
            case 0: icon_phone_id = R.id.icon_phone_0; break;
            case 1: icon_phone_id = R.id.icon_phone_1; break;
            case 2: icon_phone_id = R.id.icon_phone_2; break;
            case 3: icon_phone_id = R.id.icon_phone_3; break;
            case 4: icon_phone_id = R.id.icon_phone_4; break;
            case 5: icon_phone_id = R.id.icon_phone_5; break;
            case 6: icon_phone_id = R.id.icon_phone_6; break;
            default:
                throw new IllegalArgumentException("Invalid icon phone index: " + index);
        }

        if (day.optBoolean(HAS_ON_CALL_KEY, false)) {
            views.setImageViewResource(icon_phone_id, android.R.drawable.ic_menu_call);
            views.setInt(icon_phone_id, "setColorFilter", pal.error);
            views.setViewVisibility(icon_phone_id, View.VISIBLE);
            anyIconVisible = true;
        } else {
            views.setViewVisibility(icon_phone_id, View.GONE);
        }

        int icon_custom_id;
        switch (index) {
            case 0: icon_custom_id = R.id.icon_custom_0; break;
            case 1: icon_custom_id = R.id.icon_custom_1; break;
            case 2: icon_custom_id = R.id.icon_custom_2; break;
            case 3: icon_custom_id = R.id.icon_custom_3; break;
            case 4: icon_custom_id = R.id.icon_custom_4; break;
            case 5: icon_custom_id = R.id.icon_custom_5; break;
            case 6: icon_custom_id = R.id.icon_custom_6; break;
            default:
                throw new IllegalArgumentException("Invalid icon custom index: " + index);
        }

        Integer customCodePoint = day.has(DAY_ICON_KEY) && !day.isNull(DAY_ICON_KEY) ? day.getInt(DAY_ICON_KEY) : null;
        if (customCodePoint != null) {
            views.setViewVisibility(icon_custom_id, View.GONE);
        } else {
            views.setViewVisibility(icon_custom_id, View.GONE);
        }

        // The row is GONE when none of the note, alarm or on-call flags is set, so it takes no
        // space in the cell.
        views.setViewVisibility(icons_id, anyIconVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the RemoteViews week grid from the JSON: background, day headers, then one cell per
     * day, hiding cells beyond the data. Unparsable JSON or a missing days array throws
     * JSONException to the caller, while a failure inside one day only hides that day's cell.
     */
    public static void populateWeekViews(RemoteViews views, String jsonData, NativePalette pal, boolean useTransparentIconBg) throws JSONException {
        JSONObject json = new JSONObject(jsonData);
        JSONArray days = json.getJSONArray("days");

        views.setViewVisibility(R.id.native_main_container, View.VISIBLE);
        boolean isDark = pal.isDark;
        // useTransparentIconBg overrides the theme; otherwise isDark picks the dark or light
        // background drawable.
        if (useTransparentIconBg) {
            views.setInt(R.id.native_main_container, "setBackgroundResource", R.drawable.ic_notification_transparent);
        } else {
            views.setInt(R.id.native_main_container, "setBackgroundResource", isDark ? R.drawable.notification_week_bg_dark : R.drawable.notification_week_bg_light);
        }

        int dayCount = days.length();
        // Capped at seven because only seven header and cell ids exist.
        if (dayCount > 7) dayCount = 7;

        int h;
        for(h = 0; h < dayCount; ++h) {
            int h_id;
            switch(h) {
                case 0: h_id = R.id.header_0; break;
                case 1: h_id = R.id.header_1; break;
                case 2: h_id = R.id.header_2; break;
                case 3: h_id = R.id.header_3; break;
                case 4: h_id = R.id.header_4; break;
                case 5: h_id = R.id.header_5; break;
                case 6: h_id = R.id.header_6; break;
                default:
                    // Not reached in practice, since the cap above keeps h at 6 or below.
                    throw new IllegalArgumentException("Invalid header index: " + h);
            }

            JSONObject day = days.getJSONObject(h);
            String dayName = day.optString("dayName");
            // An empty or missing dayName keeps the header's existing text; only its color is
            // always set.
            if (dayName.length() > 0) {
                views.setTextViewText(h_id, dayName);
            }

            views.setTextColor(h_id, pal.textSecondary);
        }

        int dataCount = days.length();
        if (dataCount > 7) dataCount = 7;

        for(h = 0; h < dataCount; ++h) {
            try {
                JSONObject day = days.getJSONObject(h);
                populateDayCell(views, h, day, pal);
            } catch (Exception e) {
                Log.w("WeekNativeNotif", "Failed to populate day cell " + h + ": " + e.getMessage());
                int cellId = cellViewId(h);
                views.setViewVisibility(cellId, View.GONE);
            }
        }

        int dataLength = days.length();

        // Cells from the actual day count up to index 6 are hidden so a shorter week shows no
        // leftover cells; with seven or more days the loop does nothing, and headers at those
        // positions are left untouched.
        for(h = dataLength; h < 7; ++h) {
            int cellIdx = cellViewId(h);
            views.setViewVisibility(cellIdx, View.GONE);
        }

    }

    /**
     * Posts the plain-text version under NOTIFICATION_ID, replacing any week notification already
     * shown, and returns true once notify has been called. ensureChannel runs first so the channel
     * exists on API 26 and later; any exception along the way is logged and turned into false
     * instead of propagating.
     */
    public static boolean postTextNotification(Context context, String jsonData, NotificationManager manager) {
        try {
            ensureChannel(context);
            Pair content = buildTextContent(jsonData);
            NotificationCompat.Builder builder = buildBaseNotification(context);
            // The two values from buildTextContent, label first and text second, go onto the
            // builder through NotificationCompat.Builder.b.
            builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength((CharSequence) content.getFirst());
            builder.contentText = NotificationCompat.Builder.limitCharSequenceLength((CharSequence) content.getSecond());
            Notification notification = builder.build();
            manager.notify(NOTIFICATION_ID, notification);
            Log.d(TAG, "Guaranteed text week notification posted");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Text-only week notification failed", e);
            return false;
        }
    }
}
