/*
 * Drives AlarmForegroundService and AlarmActivity under Robolectric by sending the service its
 * start, stop and snooze actions. It then reads back foreground notifications, started activities,
 * broadcasts, scheduled alarms and the alarm_recovery preferences. With the keyguard locked the
 * ringing screen opens; with overlays allowed a banner appears instead. The screen's dismiss and
 * snooze paths are checked for how they end the service or hand the alarm on.
 */
package ir.zalbenix.app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import ir.zalbenix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    @Test
    public void startRingsInTheForegroundAndStopEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The keyguard is locked before the start, so the test can expect the full-screen path: a
        // full-screen intent on the notification and AlarmActivity started with alarm id 5.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        android.net.Uri tone = android.net.Uri.parse("content://media/internal/audio/media/3");
        app.getSharedPreferences("alarm_settings", 0).edit().putString("alarm_sound_uri", tone.toString()).commit();
        // Robolectric's shadow media player only plays sources it has media info for. The stored
        // tone URI is therefore registered as 60 000 ms long with no preparation delay; without
        // this, mediaPlayer would not reach the playing state.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, tone),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        Intent start = new Intent(app, AlarmForegroundService.class).setAction("ir.zalbenix.app.ACTION_START_ALARM")
                .putExtra("alarm_id", 5).putExtra("title", "Night").putExtra("shift_name", "Night shift");
        ServiceController<AlarmForegroundService> controller =
                Robolectric.buildService(AlarmForegroundService.class, start).create().startCommand(0, 1);
        AlarmForegroundService service = controller.get();

        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertNotNull(foreground);
        assertNotNull(foreground.fullScreenIntent);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(5, screen.getIntExtra("alarm_id", -1));
        // alarm_active in alarm_recovery is set while the alarm rings and cleared by the stop
        // action. The two asserts use opposite defaults, so a missing key fails each one.
        assertTrue(app.getSharedPreferences("alarm_recovery", 0).getBoolean("alarm_active", false));
        assertTrue(service.mediaPlayer.isPlaying());

        // The stop action goes to the same service instance with start id 2, as a second command
        // would arrive.
        controller.withIntent(new Intent(app, AlarmForegroundService.class)
                .setAction("ir.zalbenix.app.ACTION_STOP_ALARM")).startCommand(0, 2);
        assertFalse(app.getSharedPreferences("alarm_recovery", 0).getBoolean("alarm_active", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string.
     * contentEquals compares against any CharSequence, so styled text still matches.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void alarmScreenShowsTheAlarmAndItsDismissStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, AlarmForegroundService.class).setAction("ir.zalbenix.app.ACTION_START_ALARM")
                .putExtra("alarm_id", 6).putExtra("title", "Evening");
        AlarmForegroundService service =
                Robolectric.buildService(AlarmForegroundService.class, start).create().startCommand(0, 1).get();
        Intent screen = new Intent(app, AlarmActivity.class).putExtra("alarm_id", 6).putExtra("title", "Evening");
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();
        assertTrue(shows(activity.getWindow().getDecorView(), "Evening"));

        activity.dismiss();
        // Drains the main looper so that anything dismiss posted there has run before the finish
        // and service-stop asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void alarmScreenSnoozeBroadcastsTheAlarmWithItsType() {
        Application app = RuntimeEnvironment.getApplication();
        Intent screen = new Intent(app, AlarmActivity.class).putExtra("alarm_id", 3).putExtra("type", "shift");
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();
        // Invoking ActivityTask with 1 on the screen is expected to broadcast a snooze that
        // carries the alarm id and type, and to finish the activity. The last broadcast is read
        // because it is the newest one sent.
        new app.alarm.ui.ActivityTask(activity, 1).invoke();
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent snooze = sent.get(sent.size() - 1);
        assertEquals("ir.zalbenix.app.ACTION_SNOOZE", snooze.getAction());
        assertEquals(3, snooze.getIntExtra("alarm_id", -1));
        assertEquals("shift", snooze.getStringExtra("type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerStopEndsTheRingAndItsOpenShowsTheRingingAlarmScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Allowing overlays changes the start path: no activity is started, and a banner with stop
        // and open buttons appears in overlay.OverlayState.activeView.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Intent start = new Intent(app, AlarmForegroundService.class).setAction("ir.zalbenix.app.ACTION_START_ALARM")
                .putExtra("alarm_id", 8).putExtra("title", "Late");
        AlarmForegroundService stopped =
                Robolectric.buildService(AlarmForegroundService.class, start).create().startCommand(0, 1).get();
        assertNull(shadowOf(app).getNextStartedActivity());
        android.widget.Button stop = overlay.OverlayState.activeView.findViewById(R.id.overlay_stop);
        assertEquals(app.getString(R.string.alarm_stop), stop.getText().toString());
        // Stop is expected to end the service, clear alarmRinging, leave nothing under
        // notification id 9999 and remove the banner.
        stop.performClick();
        assertTrue(shadowOf(stopped).isStoppedBySelf());
        assertFalse(stopped.alarmRinging);
        assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999));
        assertNull(overlay.OverlayState.activeView);

        // A second service built from the same start intent shows a fresh banner. Open is expected
        // to remove it and start AlarmActivity while the alarm keeps ringing and the service keeps
        // running.
        AlarmForegroundService opened =
                Robolectric.buildService(AlarmForegroundService.class, start).create().startCommand(0, 1).get();
        android.widget.Button open = overlay.OverlayState.activeView.findViewById(R.id.overlay_open);
        assertEquals(app.getString(R.string.alarm_open), open.getText().toString());
        open.performClick();
        assertNull(overlay.OverlayState.activeView);
        assertEquals(AlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.alarmRinging);
        assertFalse(shadowOf(opened).isStoppedBySelf());
    }

    @Test
    public void snoozeRearmsTheAlarmAfterTheSnoozeLengthAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        // A snooze_duration of 7 is treated as minutes: 7 × 60 000 = 420 000 ms, the offset the
        // asserted alarm must carry.
        app.getSharedPreferences("alarm_settings", 0).edit().putInt("snooze_duration", 7).commit();
        Intent start = new Intent(app, AlarmForegroundService.class).setAction("ir.zalbenix.app.ACTION_START_ALARM")
                .putExtra("alarm_id", 4).putExtra("title", "Early");
        ServiceController<AlarmForegroundService> controller =
                Robolectric.buildService(AlarmForegroundService.class, start).create().startCommand(0, 1);
        // before is taken ahead of the snooze command, so the fire time must fall between before +
        // 420 000 and the time after the call + 420 000, whatever instant the service read the
        // clock.
        long before = System.currentTimeMillis();
        controller.withIntent(new Intent(app, AlarmForegroundService.class)
                .setAction("ir.zalbenix.app.ACTION_SNOOZE")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(a -> "ir.zalbenix.app.ALARM_FIRE".equals(shadowOf(a.operation).getSavedIntent().getAction())
                        && a.getTriggerAtMs() >= before + 420_000L && a.getTriggerAtMs() <= System.currentTimeMillis() + 420_000L));
    }
}
