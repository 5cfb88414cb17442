/*
 * Runs the app's notification channels, the periodic refresh receiver and the boot receiver under
 * Robolectric, and reads the results back from the shadow notification and alarm managers. Before
 * each test, start() builds a MainActivity so that its Flutter engine's DartExecutor can be called
 * the way the Dart side would call it. Each channel call goes through call(), which fails the test
 * on any error reply. Shift data comes from a real SQLite file that writeSchedule builds before a
 * refresh. Rendered text is read back by inflating each notification's RemoteViews through text().
 * The current/next, week grid and week bitmap notifications are read under ids 20101, 20103 and
 * 20102.
 */
package app.shift.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.flutter.embedding.engine.dart.DartExecutor;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.R;
import ir.zalbenix.app.Reply;
import ir.zalbenix.app.notification.NotificationRefreshReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The three notification channels, called as the Dart side calls them on the open app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private DartExecutor dart;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Setting up the activity creates the Flutter engine. Only its DartExecutor is kept, and
        // every channel call in this class goes through it.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        // The shadow wraps the same notification service the app posts through, so each call's
        // result can be looked up by notification id.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The channel name is the app's package, a slash and the short name passed here. Any error
     * code fails the test at once, so callers only ever get the success value. That value stays
     * null if success was never called.
     */
    private Object call(String channel, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        dart.callNative("ir.zalbenix.app/" + channel, method, args, reply);
        assertNull(reply.errorCode);
        return reply.value;
    }

    /**
     * Inflates the notification's custom RemoteViews into a throwaway FrameLayout parent and
     * returns the text of the TextView with the given id. Asserts therefore check what would be
     * shown. The notification must have been posted with a contentView.
     */
    private String text(Notification notification, int id) {
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Writes shifts as {day offset from today, title, start, end} rows. */
    private void writeSchedule(String[]... rows) {
        // The parent folder is created first because openOrCreateDatabase does not create missing
        // directories, and a fresh test app may have none.
        File file = app.getDatabasePath("shift_plus2.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE shifts (id INTEGER, title TEXT, abbreviation TEXT, color TEXT,"
                + " start_time TEXT, end_time TEXT, is_enable INTEGER)");
        db.execSQL("CREATE TABLE day_shifts (day_date TEXT, shift_id INTEGER, is_on_call INTEGER, selected_tag TEXT)");
        // Dates go through ShiftScheduleReader's own key format and day arithmetic, so they match
        // what it looks up. For a row starting "-1", the day_shifts date is yesterday's key.
        String today = ShiftScheduleReader.formatDateKey(Calendar.getInstance());
        for (int i = 0; i < rows.length; i++) {
            // The loop index doubles as the shift id, so with two rows the ids are 0 and 1, each
            // tied to one dated day_shifts row. Abbreviation, color and the enabled flag 1 are the
            // same for every row.
            db.execSQL("INSERT INTO shifts VALUES (?, ?, 'M', '22AA44', ?, ?, 1)", new Object[] {i, rows[i][1], rows[i][2], rows[i][3]});
            db.execSQL("INSERT INTO day_shifts VALUES (?, ?, 0, NULL)",
                    new Object[] {ShiftScheduleReader.addDaysToDateKey(today, Integer.parseInt(rows[i][0])), i});
        }
        db.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void currentShiftIsPostedFromTheDatabaseAndCancelled() {
        // A shift from 00:00 to 23:59 today covers every minute except the last one of the day, so
        // the test expects it as current.
        writeSchedule(new String[] {"0", "Morning", "00:00", "23:59"});
        java.util.Locale locale = java.util.Locale.getDefault();
        // The refresh runs under the "fa" locale. The finally block puts the previous default back
        // even if the call fails, so later tests keep their locale.
        java.util.Locale.setDefault(new java.util.Locale("fa"));
        Map<String, Object> status;
        try {
            status = (Map<String, Object>) call("current_next_shift_notification", "refresh", null);
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertEquals(Boolean.TRUE, status.get("posted"));
        // The status map reports whether the notification was posted and which layout path was
        // taken, here collapsed_view.
        assertEquals("collapsed_view", status.get("path"));
        assertEquals("Morning", text(notifications.getNotification(20101), R.id.cns_current_title));
        // A successful refresh is expected to leave at least one alarm scheduled.
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        // cancel answers TRUE, removes notification 20101 and turns the stored enabled flag off.
        // The getBoolean default of true makes the assert fail if the flag was never written.
        assertEquals(Boolean.TRUE, call("current_next_shift_notification", "cancel", null));
        assertNull(notifications.getNotification(20101));
        assertFalse(app.getSharedPreferences("current_next_shift_notif", 0).getBoolean("enabled", true));
    }

    @Test
    public void withoutDatabaseTheRestStateIsPosted() {
        // No database file is written in this test, so refresh finds no shifts and the rest label
        // is expected to be visible.
        call("current_next_shift_notification", "refresh", null);
        Notification notification = notifications.getNotification(20101);
        assertNotNull(notification);
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, view.findViewById(R.id.cns_rest_label).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void weekIsPostedAsCellsOrAsTextWhenTheJsonIsBroken() throws Exception {
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            // Builds seven days with dayNumber 10 to 16, marks index 2 as today, and gives each
            // day one shift whose color is an ARGB int.
            days.put(new JSONObject().put("dayName", "D" + i).put("dayNumber", 10 + i).put("isToday", i == 2)
                    .put("shifts", new JSONArray().put(new JSONObject().put("abbreviation", "S" + i).put("color", 0xFF22AA44))));
        }
        // Adds day 3's first shift twice more, giving that day three shifts. The grid is expected
        // to show "+1" in that day's overflow cell.
        JSONArray three = days.getJSONObject(3).getJSONArray("shifts");
        three.put(three.get(0)).put(three.get(0));
        Map<String, Object> args = new HashMap<>();
        args.put("weekJson", new JSONObject().put("weekLabel", "Week").put("days", days).toString());
        args.put("preset", "darkSolid");
        Map<String, Object> status = (Map<String, Object>) call("week_native_notification", "postWeekNativeNotification", args);
        assertEquals("grid", status.get("path"));
        // Day 2's number cell reads 12, because dayNumber is 10 plus the index.
        assertEquals("12", text(notifications.getNotification(20103), R.id.num_2));
        assertEquals("+1", text(notifications.getNotification(20103), R.id.ovf_3));

        // args is reused, so the preset stays and only the JSON is broken. The call still
        // succeeds, taking the text path and posting, instead of returning an error.
        args.put("weekJson", "{not json");
        status = (Map<String, Object>) call("week_native_notification", "postWeekNativeNotification", args);
        assertEquals("text", status.get("path"));
        assertEquals(Boolean.TRUE, status.get("posted"));

        call("week_native_notification", "cancelWeekNativeNotification", null);
        assertNull(notifications.getNotification(20103));
    }

    @Test
    public void weekPictureIsPostedOnItsChannelInItsGroupAndNeedsAChannel() throws Exception {
        // A 40 by 20 PNG is written to the app's files dir so that a real image path can be
        // passed.
        File picture = new File(app.getFilesDir(), "week.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("bitmapPath", picture.getPath());
        // The dedicated week call posts under 20102 on a channel named after the package with a
        // _week_bitmap suffix. That channel is expected to exist afterwards.
        assertEquals(Boolean.TRUE, call("week_bitmap_notification", "postWeekBitmapNotification", args));
        assertEquals("ir.zalbenix.app_week_bitmap", notifications.getNotification(20102).getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("ir.zalbenix.app_week_bitmap"));

        // args is reused, so bitmapPath stays and keys accumulate across the following calls. With
        // a notification id but no channel, the generic call answers FALSE.
        args.put("notificationId", 7);
        assertEquals(Boolean.FALSE, call("week_bitmap_notification", "postBitmapNotification", args));
        args.put("channelId", "custom");
        args.put("channelName", "Custom");
        // Once channelId and channelName are given, it posts under id 7 on that channel. Without a
        // groupKey the notification lands in the default group shift_plus2_status_bar.
        assertEquals(Boolean.TRUE, call("week_bitmap_notification", "postBitmapNotification", args));
        assertEquals("custom", notifications.getNotification(7).getChannelId());
        assertEquals("shift_plus2_status_bar", notifications.getNotification(7).getGroup());
        // Posting again under id 7 with a groupKey replaces the notification, and its group now
        // follows the key.
        args.put("groupKey", "my_group");
        call("week_bitmap_notification", "postBitmapNotification", args);
        assertEquals("my_group", notifications.getNotification(7).getGroup());

        call("week_bitmap_notification", "cancelWeekBitmapNotification", null);
        assertNull(notifications.getNotification(20102));
    }

    @Test
    public void periodicRefreshAsksTheDartSideAndRearms() {
        java.util.List<String> dartCalls = new java.util.ArrayList<>();
        // The handler only records the method names sent on the widget_update channel; it never
        // answers them.
        dart.setDartHandler("ir.zalbenix.app/widget_update", (c, r) -> dartCalls.add(c.method));
        // The receiver is called directly with the refresh action. It is expected to send exactly
        // one refreshPersistentNotifications call and to schedule an alarm whose PendingIntent
        // targets this receiver class, so the refresh repeats.
        new NotificationRefreshReceiver().onReceive(app,
                new android.content.Intent("ir.zalbenix.app.NOTIFICATION_REFRESH"));
        assertEquals(java.util.List.of("refreshPersistentNotifications"), dartCalls);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                        .equals(NotificationRefreshReceiver.class.getName())));
    }

    @Test
    public void overnightShiftFromYesterdayIsCurrentAndTomorrowIsNext() {
        // Night ends at 23:58, before its 23:59 start, so it runs past midnight from yesterday
        // into today and is expected as current. Day, one day ahead, is expected as next.
        writeSchedule(new String[] {"-1", "Night", "23:59", "23:58"}, new String[] {"1", "Day", "08:00", "16:00"});
        call("current_next_shift_notification", "refresh", null);
        Notification notification = notifications.getNotification(20101);
        assertEquals("Night", text(notification, R.id.cns_current_title));
        assertEquals("Day", text(notification, R.id.cns_next_title));
    }

    @Test
    public void calendarAndDigitRules() {
        // 20 March 2024 maps to day 1 of month 1 of 1403 and back again, and the day before maps
        // to the last day of 1402. This checks both directions across the Jalali year boundary.
        assertEquals("[1403, 1, 1]", java.util.Arrays.toString(ShiftScheduleReader.gregorianToJalali(2024, 3, 20)));
        assertEquals("[2024, 3, 20]", java.util.Arrays.toString(ShiftScheduleReader.jalaliToGregorian(1403, 1, 1)));
        assertEquals("[1402, 12, 29]", java.util.Arrays.toString(ShiftScheduleReader.gregorianToJalali(2024, 3, 19)));
        // 207 becomes three escaped characters, one for each decimal digit, in the same order.
        assertEquals("\u06f2\u06f0\u06f7", ShiftScheduleReader.toPersianDigits(207));
    }

    @Test
    public void bootRepostsOnlyWhenEnabled() {
        ir.zalbenix.app.notification.CurrentNextShiftRefreshReceiver receiver = new ir.zalbenix.app.notification.CurrentNextShiftRefreshReceiver();
        // With no enabled flag stored, boot must not post the current/next notification.
        receiver.onReceive(app, new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED));
        assertNull(notifications.getNotification(20101));
        // commit writes synchronously, so the second onReceive sees the flag and posts under
        // 20101.
        app.getSharedPreferences("current_next_shift_notif", 0).edit().putBoolean("enabled", true).commit();
        receiver.onReceive(app, new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(notifications.getNotification(20101));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void presetPicksThePalette() throws Exception {
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            // These days carry no shifts, so only the number cells matter.
            days.put(new JSONObject().put("dayName", "D" + i).put("dayNumber", i + 1));
        }
        Map<String, Object> args = new HashMap<>();
        args.put("weekJson", new JSONObject().put("days", days).toString());
        // Both presets post under 20103, the second replacing the first, so the view is inflated
        // again in each round. Presets starting with "dark" are expected to color day 0's number
        // with the dark palette's primary text color; the others use the light one.
        for (String preset : new String[] {"darkGhost", "lightSolid"}) {
            args.put("preset", preset);
            call("week_native_notification", "postWeekNativeNotification", args);
            View view = notifications.getNotification(20103).contentView.apply(app, new FrameLayout(app));
            int expected = preset.startsWith("dark") ? NativePalettes.dark.textPrimary : NativePalettes.light.textPrimary;
            assertEquals(preset, expected, ((TextView) view.findViewById(R.id.num_0)).getCurrentTextColor());
        }
    }
}
