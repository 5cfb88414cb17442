/*
 * Robolectric tests for the home-screen widgets, their scheduled and midnight refreshes and the
 * widget settings screen. Each test drives the code through a Flutter engine's DartExecutor on the
 * widget update channel, with playDart standing in for the Dart side by logging each call it
 * receives into dartCalls. Each test then checks the results in shared preferences, the shadow
 * AlarmManager, the shadow widget views and that call log. noEngine runs before each test and
 * clears every cached engine, so whether a headless engine gets created can be asserted.
 */
package ir.zalbenix.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.widget.EngineCache;
import app.widget.WidgetUpdateHelper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.R;
import ir.zalbenix.app.Reply;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Used both to install the fake Dart handler and to make native calls as if they came from
     * Dart.
     */
    private static final String UPDATE_CHANNEL = "ir.zalbenix.app/widget_update";
    private Application app;
    /**
     * JUnit 4 builds a new instance for each test, so the list starts empty every time. Entries
     * read "method:arguments", and null arguments print as "null", as in "midnightRefresh:null".
     */
    private final List<String> dartCalls = new ArrayList<>();

    @Before
    public void noEngine() {
        app = RuntimeEnvironment.getApplication();
        // Drops any engine cached under main_engine, so a test can tell whether the code under
        // test built a headless engine.
        FlutterEngineCache.getInstance().put("main_engine", null);
        EngineCache.mainEngine = null;
    }

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Gives "{}" when nothing is stored. Schedules are kept as a JSON object from widget type to
     * trigger time in milliseconds, as the asserts on "\"week\":" + triggerAt show.
     */
    private String schedules() {
        return app.getSharedPreferences("widget_schedules", 0).getString("schedules", "{}");
    }

    /**
     * Records each call and leaves its result unanswered, so the code under test gets no reply
     * from Dart.
     */
    private void playDart(FlutterEngine engine) {
        engine.getDartExecutor().setDartHandler(UPDATE_CHANNEL,
                (call, result) -> dartCalls.add(call.method + ":" + call.arguments));
    }

    @Test
    public void firstWidgetWithoutPictureIsLockedAndAsksTheHeadlessEngineOnce() {
        // No picture is stored under HomeWidgetPreferences here, so the widget must show its
        // locked message.
        int id = widgets().createWidget(WeekWidgetProvider.class, R.layout.widget_week);
        View view = widgets().getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_week_locked_message).getVisibility());

        FlutterEngine headless = FlutterEngineCache.getInstance().get("main_engine");
        assertNotNull(headless);
        DartExecutor dart = headless.getDartExecutor();
        assertEquals("widgetUpdateMain", dart.getEntrypoint().dartEntrypointFunctionName);
        playDart(headless);
        // Plays the Dart side announcing its handler. Only after this is the pending widget update
        // expected, and the exact one-entry list proves it was sent once.
        dart.callNative(UPDATE_CHANNEL, "handlerReady", null, new Reply());
        // Runs main-looper work posted up to ten seconds ahead, so any delayed send would also
        // show up in dartCalls.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("updateSpecificWidget:week"), dartCalls);
    }

    @Test
    public void storedPictureIsDrawn() throws Exception {
        File picture = new File(app.getFilesDir(), "week.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 20 bitmap written as PNG gives a real file that can be decoded into the
            // ImageView.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.getSharedPreferences("HomeWidgetPreferences", 0).edit()
                .putString("widget_month_bitmap", picture.getPath()).commit();
        int id = widgets().createWidget(MonthWidgetProvider.class, R.layout.widget_month);
        View view = widgets().getViewFor(id);
        assertNotNull(((ImageView) view.findViewById(R.id.widget_month_image)).getDrawable());
        assertEquals(View.GONE, view.findViewById(R.id.widget_month_locked_message).getVisibility());
        // With a picture on hand, no headless engine is started.
        assertEquals(null, FlutterEngineCache.getInstance().get("main_engine"));
    }

    @Test
    public void scheduledUpdateIsArmedAndDeliveredToTheOpenApp() {
        // setup() runs create, start and resume, so MainActivity's engine exists for the channel
        // calls below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        playDart(activity.getFlutterEngine());
        // 600,000 ms puts the update ten minutes ahead, so it counts as a future schedule.
        long triggerAt = System.currentTimeMillis() + 600_000L;
        Map<String, Object> args = new HashMap<>();
        args.put("type", "week");
        args.put("triggerAtMillis", triggerAt);
        Reply reply = new Reply();
        dart.callNative(UPDATE_CHANNEL, "scheduleWidgetUpdate", args, reply);
        assertEquals(Boolean.TRUE, reply.value);
        assertTrue(schedules().contains("\"week\":" + triggerAt));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().anyMatch(a -> a.getTriggerAtMs() == triggerAt));

        // Delivers the scheduled-update broadcast by hand. Because the app's engine is open, the
        // update goes to it, and the schedule entry must be removed.
        new WidgetUpdateReceiver().onReceive(app, new Intent(app, WidgetUpdateReceiver.class)
                .setAction("ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE").putExtra("widget_type", "week"));
        assertEquals(List.of("updateSpecificWidget:week"), dartCalls);
        assertFalse(schedules().contains("week"));

        Reply missing = new Reply();
        // An empty map, with neither type nor triggerAtMillis, must be rejected with error code
        // INVALID.
        dart.callNative(UPDATE_CHANNEL, "scheduleWidgetUpdate", new HashMap<>(), missing);
        assertEquals("INVALID", missing.errorCode);
    }

    @Test
    public void settingsScreenShowsItsEngineWhenDartIsReadyAndDropsItOnDestroy() {
        Intent open = new Intent(app, WidgetSettingsActivity.class).putExtra("widget_type", "month");
        org.robolectric.android.controller.ActivityController<WidgetSettingsActivity> controller =
                Robolectric.buildActivity(WidgetSettingsActivity.class, open).setup();
        WidgetSettingsActivity activity = controller.get();
        FlutterEngine engine = FlutterEngineCache.getInstance().get("widget_settings_engine");
        assertEquals("widgetSettingsMain", engine.getDartExecutor().getEntrypoint().dartEntrypointFunctionName);
        // The progress bar stays up until Dart reports handlerReady on this engine.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        engine.getDartExecutor().callNative(UPDATE_CHANNEL, "handlerReady", null, new Reply());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.flutterView.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Tearing the activity down must remove the engine both from FlutterEngineCache and from
        // EngineCache.settingsEngine.
        controller.pause().stop().destroy();
        assertEquals(null, FlutterEngineCache.getInstance().get("widget_settings_engine"));
        assertEquals(null, EngineCache.settingsEngine);
    }

    private boolean refreshing(String type) {
        // Reads false for a type whose flag was never written.
        return app.getSharedPreferences("HomeWidgetPreferences", 0).getBoolean("widget_refreshing_" + type, false);
    }

    private long alarmsFor(String action) {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).count();
    }

    @Test
    public void triggerUpdateDefaultBitsAndRefreshingFlags() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        playDart(activity.getFlutterEngine());
        // With false and no bits, only month is flagged and a single updateSpecificWidget call is
        // made.
        WidgetUpdateHelper.triggerUpdate(app, false, "month", null, 0);
        assertTrue(refreshing("month"));
        assertFalse(refreshing("week"));
        // With true and the mask 2|4|8, which is 14, both week and weekCentered are flagged and a
        // single updateAllWidgets:false call is logged.
        WidgetUpdateHelper.triggerUpdate(app, true, "week", "custom", 2 | 4 | 8);
        assertTrue(refreshing("week") && refreshing("weekCentered"));
        assertEquals(List.of("updateSpecificWidget:month", "updateAllWidgets:false"), dartCalls);
    }

    @Test
    public void bootDropsPastSchedulesAndRearmsFutureOnes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        playDart(activity.getFlutterEngine());
        // 3,600,000 ms is one hour ahead, while week's 1000 ms after the epoch is long past.
        long future = System.currentTimeMillis() + 3_600_000L;
        app.getSharedPreferences("widget_schedules", 0).edit().putString("schedules",
                new org.json.JSONObject().put("week", 1000L).put("month", future).toString()).commit();
        new WidgetUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(schedules().contains("week"));
        assertTrue(schedules().contains("\"month\":" + future));
        // Only month is re-armed, so exactly one scheduled-update alarm is expected.
        assertEquals(1, alarmsFor("ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE"));
        // The recorded calls are given as the failure message, so a miss shows what Dart did
        // receive.
        assertTrue(dartCalls.toString(), dartCalls.contains("updateAllWidgets:true"));
    }

    @Test
    public void midnightArmsOneRetryAndTheRetryArmsNone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        playDart(activity.getFlutterEngine());
        Intent midnight = new Intent(app, MidnightRefreshReceiver.class).setAction("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH");
        new MidnightRefreshReceiver().onReceive(app, midnight);
        // A second delivery must not stack alarms: one midnight alarm and one retry alarm remain.
        new MidnightRefreshReceiver().onReceive(app, midnight);
        assertEquals(1, alarmsFor("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH"));
        assertEquals(1, alarmsFor("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH_RETRY"));

        new MidnightRefreshReceiver().onReceive(app, new Intent(app, MidnightRefreshReceiver.class)
                .setAction("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH_RETRY"));
        // The retry delivery leaves the retry count at one, so it arms no further retry.
        assertEquals(1, alarmsFor("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH_RETRY"));
        // Each midnight delivery sends midnightRefresh, and the retry sends midnightCatchUp, all
        // with null arguments.
        assertEquals(List.of("midnightRefresh:null", "midnightRefresh:null", "midnightCatchUp:null"), dartCalls);
    }
}
