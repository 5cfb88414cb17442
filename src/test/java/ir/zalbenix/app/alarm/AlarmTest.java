/*
 * Calls the alarm method channel as the Dart side would and checks what native code does with each
 * request. The effects checked are alarms in the alarm manager, a JSON list of pending alarms in
 * the alarm_recovery preferences, and the calls sent back to Dart. AlarmBroadcastReceiver is also
 * fed fire, boot, reminder and stop intents directly, to see how that stored state changes. Before
 * each test a MainActivity is built whose engine both carries the calls and records Dart-bound
 * ones in dartCalls.
 */
package ir.zalbenix.app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.dart.DartExecutor;

import ir.zalbenix.app.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private static final String CHANNEL = "ir.zalbenix.app/alarm";
    private Application app;
    private DartExecutor dart;
    private MainActivity activity;
    /**
     * Holds the calls native code sends to Dart on the alarm channel, each as method and arguments
     * joined by a colon, for example onAlarmCanceled:16.
     */
    private final List<String> dartCalls = new ArrayList<>();

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // This handler only records; it never completes the result.
        dart.setDartHandler(CHANNEL, (call, result) -> dartCalls.add(call.method + ":" + call.arguments));
    }

    /**
     * An expectedError of null means the call must succeed, while INVALID asserts that error code
     * instead. The value is returned either way and is null after an error.
     */
    private Object call(String method, Map<String, Object> args, String expectedError) {
        ir.zalbenix.app.Reply reply = new ir.zalbenix.app.Reply();
        dart.callNative(CHANNEL, method, args, reply);
        assertEquals(expectedError, reply.errorCode);
        return reply.value;
    }

    /**
     * Builds scheduleAlarm arguments. triggerAtMillis is an absolute wall-clock time in
     * milliseconds.
     */
    private static Map<String, Object> alarm(int id, long triggerAt) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("triggerAtMillis", triggerAt);
        args.put("title", "Morning");
        args.put("shiftName", "Day");
        return args;
    }

    @Test
    public void scheduledAlarmIsArmedStoredFiredAndReported() throws Exception {
        // One hour ahead (3 600 000 ms) keeps the trigger in the future. The alarm manager is
        // expected to hold an alarm at exactly that time.
        long triggerAt = System.currentTimeMillis() + 3_600_000L;
        assertEquals(Boolean.TRUE, call("scheduleAlarm", alarm(7, triggerAt), null));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == triggerAt));
        String pending = app.getSharedPreferences("alarm_recovery", 0).getString("pending_alarms", "[]");
        // The id is searched for in the stored JSON text; the text is not parsed.
        assertTrue(pending, pending.contains("\"id\":7"));

        Intent fire = new Intent(app, AlarmBroadcastReceiver.class).setAction("ir.zalbenix.app.ALARM_FIRE")
                .putExtra("alarm_id", 7).putExtra("title", "Morning").putExtra("trigger_at_millis", triggerAt);
        // The fire intent goes straight to the receiver. It is expected to start
        // AlarmForegroundService with the same id, record "7" in fired_alarm_ids, tell Dart
        // through onAlarmFired and list the id in getFiredAlarmIds.
        new AlarmBroadcastReceiver().onReceive(app, fire);

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(AlarmForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(7, service.getIntExtra("alarm_id", -1));
        assertEquals("7", app.getSharedPreferences("alarm_recovery", 0).getString("fired_alarm_ids", ""));
        assertTrue(dartCalls.toString(), dartCalls.stream().anyMatch(c -> c.startsWith("onAlarmFired")));
        assertEquals(java.util.Arrays.asList(7), call("getFiredAlarmIds", null, null));
    }

    @Test
    public void cancelRemovesOnlyThatAlarmAndIgnoresUnknownIds() {
        call("scheduleAlarm", alarm(8, System.currentTimeMillis() + 60_000L), null);
        call("scheduleAlarm", alarm(10, System.currentTimeMillis() + 120_000L), null);
        // An id that was never scheduled is still answered with TRUE, not an error.
        assertEquals(Boolean.TRUE, call("cancelAlarm", Map.of("id", 99), null));
        // Cancelling 8 is expected to drop it from pending_alarms and from the alarm manager,
        // while 10 stays stored.
        call("cancelAlarm", Map.of("id", 8), null);
        String pending = app.getSharedPreferences("alarm_recovery", 0).getString("pending_alarms", "[]");
        assertFalse(pending, pending.contains("\"id\":8"));
        assertTrue(pending, pending.contains("\"id\":10"));
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(a -> "ir.zalbenix.app.ALARM_FIRE".equals(shadowOf(a.operation).getSavedIntent().getAction())
                        && shadowOf(a.operation).getSavedIntent().getIntExtra("alarm_id", -1) == 8));
    }

    @Test
    public void recurringAlarmStaysStoredAfterItFires() {
        Map<String, Object> args = alarm(15, System.currentTimeMillis() + 60_000L);
        args.put("isRecurring", true);
        call("scheduleAlarm", args, null);
        // With is_recurring set on the fire intent, alarm 15 is expected to stay in pending_alarms
        // after firing.
        receive(new Intent("ir.zalbenix.app.ALARM_FIRE").putExtra("alarm_id", 15).putExtra("is_recurring", true));
        String pending = app.getSharedPreferences("alarm_recovery", 0).getString("pending_alarms", "[]");
        assertTrue(pending, pending.contains("\"id\":15"));
    }

    @Test
    public void scheduleWithoutTriggerIsInvalid() {
        Map<String, Object> args = new HashMap<>();
        args.put("id", 9);
        // A missing triggerAtMillis is enough for INVALID even when an id is given, and an empty
        // map gets the same error.
        call("scheduleAlarm", args, "INVALID");
        call("scheduleAlarm", new HashMap<>(), "INVALID");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedSoundAnswersThePendingCall() {
        ir.zalbenix.app.Reply reply = new ir.zalbenix.app.Reply();
        // pickAlarmSound does not answer at once. It starts the ringtone picker and leaves the
        // reply empty until the activity result arrives.
        dart.callNative(CHANNEL, "pickAlarmSound", null, reply);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.RINGTONE_PICKER", picker.getAction());
        assertNull(reply.value);

        Intent picked = new Intent().putExtra("android.intent.extra.ringtone.PICKED_URI",
                android.net.Uri.parse("content://media/internal/audio/media/12"));
        // Feeding the picker's result back to the activity completes the held reply with a map
        // whose uri is the picked URI as text.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
        assertEquals("content://media/internal/audio/media/12", ((Map<String, Object>) reply.value).get("uri"));
    }

    private void receive(Intent intent) {
        // Each intent is addressed to the receiver class and handed to a new receiver instance
        // directly, not sent as a broadcast.
        new AlarmBroadcastReceiver().onReceive(app, intent.setClass(app, AlarmBroadcastReceiver.class));
    }

    @Test
    public void reminderShowsTheNearestAlarmUntilItIsDismissed() {
        // The alarm is 30 minutes ahead, so the reminder action is expected to post notification
        // 15000.
        call("scheduleAlarm", alarm(11, System.currentTimeMillis() + 1_800_000L), null);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        org.robolectric.shadows.ShadowNotificationManager notifications = shadowOf(manager);
        receive(new Intent("ir.zalbenix.app.PRE_ALARM_REMINDER"));
        assertNotNull(notifications.getNotification(15000));

        receive(new Intent("ir.zalbenix.app.PRE_ALARM_DISMISSED").putExtra("alarm_id", 11));
        // Clearing all notifications first means that anything under 15000 after the next reminder
        // could only come from that reminder. Once alarm 11 is dismissed, that reminder must post
        // nothing.
        manager.cancelAll();
        receive(new Intent("ir.zalbenix.app.PRE_ALARM_REMINDER"));
        assertNull(notifications.getNotification(15000));
    }

    @Test
    public void bootRearmsTheStoredAlarms() throws Exception {
        long triggerAt = System.currentTimeMillis() + 7_200_000L;
        long past = System.currentTimeMillis() - 60_000L;
        // Alarm 14 is already a minute past and alarm 12 is two hours ahead. Both are written
        // straight into the store, as if left there before a reboot.
        org.json.JSONArray stored = new org.json.JSONArray()
                .put(new org.json.JSONObject().put("id", 14).put("triggerAtMillis", past))
                .put(new org.json.JSONObject().put("id", 12).put("triggerAtMillis", triggerAt).put("title", "Late"));
        app.getSharedPreferences("alarm_recovery", 0).edit().putString("pending_alarms", stored.toString()).commit();
        // Boot is expected to re-arm only the future alarm: 12 at its exact time, and nothing
        // carrying id 14.
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().anyMatch(a -> a.getTriggerAtMs() == triggerAt));
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().anyMatch(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("alarm_id", -1) == 14));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void snoozeMovesTheAlarmAndListsIt() {
        call("scheduleAlarm", alarm(13, System.currentTimeMillis() + 60_000L), null);
        // The trigger passed with the snooze is 0. The new time comes from snoozeMinutes: 5 × 60
        // 000 = 300 000 ms after the call.
        Map<String, Object> args = alarm(13, 0L);
        args.put("snoozeMinutes", 5);
        long before = System.currentTimeMillis();
        call("snoozeAlarm", args, null);
        Map<String, Object> snoozed = (Map<String, Object>) call("getSnoozedAlarms", null, null);
        // getSnoozedAlarms is keyed by the id as text and holds the snooze end as a Long. That
        // value must also be the exact trigger time of a scheduled alarm.
        long until = (Long) snoozed.get("13");
        assertTrue(until >= before + 300_000L && until <= System.currentTimeMillis() + 300_000L);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().anyMatch(a -> a.getTriggerAtMs() == until));
        // An empty map carries no id, so snoozeAlarm answers INVALID.
        call("snoozeAlarm", new HashMap<>(), "INVALID");
    }

    @Test
    public void reminderStopCancelsTheAlarmAndTellsDart() {
        call("scheduleAlarm", alarm(16, System.currentTimeMillis() + 1_800_000L), null);
        // The reminder's stop action is expected to remove alarm 16 from the store, list it in
        // getCanceledAlarmIds and tell Dart through onAlarmCanceled with the id.
        receive(new Intent("ir.zalbenix.app.PRE_ALARM_STOP").putExtra("alarm_id", 16));
        String pending = app.getSharedPreferences("alarm_recovery", 0).getString("pending_alarms", "[]");
        assertFalse(pending, pending.contains("\"id\":16"));
        assertEquals(java.util.Arrays.asList(16), call("getCanceledAlarmIds", null, null));
        assertTrue(dartCalls.toString(), dartCalls.contains("onAlarmCanceled:16"));
    }
}
