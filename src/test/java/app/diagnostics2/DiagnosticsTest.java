/*
 * Drives MainActivity's Flutter channels under Robolectric the way the Dart side would, and checks
 * the answers. Each test starts from a freshly set-up MainActivity, whose engine's DartExecutor
 * carries the calls. The call helper sends one method on an ir.zalbenix.app channel and returns
 * the Reply, whose value, errorCode or notImplemented flag the assertions read. The tests cover
 * crash reports, connectivity tracking, folder listing, vendor auto-start screens, locale messages
 * and exit reasons.
 */
package app.diagnostics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import app.locale.LocaleBridge;
import app.velretro.CrashReportHelper;

import crash.UncaughtCrashHandler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import ir.zalbenix.app.MainActivity;
import ir.zalbenix.app.Reply;

import java.io.File;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Diagnostics, connectivity, file picker, device settings and locale, as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private DartExecutor dart;
    /**
     * Collects each call the connectivity_detector Dart handler receives, as "method:arguments".
     */
    private final List<String> dartCalls = new ArrayList<>();

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through its start-up lifecycle, so the engine and its
        // channels exist before any test calls them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor();
    }

    /**
     * Only the channel's suffix is passed; every channel used here shares the ir.zalbenix.app/
     * prefix.
     */
    private Reply call(String channel, String method, Object args) {
        Reply reply = new Reply();
        dart.callNative("ir.zalbenix.app/" + channel, method, args, reply);
        return reply;
    }

    /**
     * Builds the single-entry argument map that most of the calls need.
     */
    private static Map<String, Object> args(String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        return args;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void crashIsReportedOnTheNextStartAndDeleted() {
        // The default handler outlives each test's application, so this one's start installs it again.
        CrashReportHelper.velreTroActive = false;
        app.onCreate();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof UncaughtCrashHandler);
        // The stage is recorded before the crash, so the report written for it carries
        // startup_stage home_loaded, as asserted below.
        call("diagnostics", "setStartupStage", args("stage", "home_loaded"));
        // Invoking the installed handler directly writes the report, just as a real uncaught
        // exception on the worker thread would.
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

        List<Map<String, Object>> reports = (List<Map<String, Object>>) call("diagnostics", "getCrashReports", null).value;
        assertEquals(1, reports.size());
        assertEquals("home_loaded", reports.get(0).get("startup_stage"));
        assertTrue(String.valueOf(reports.get(0).get("message")).contains("boom"));

        // Deletion goes by the report's id; afterwards the listing is an empty list rather than
        // null.
        call("diagnostics", "deleteCrashReports", args("ids", List.of(reports.get(0).get("id"))));
        assertEquals(List.of(), call("diagnostics", "getCrashReports", null).value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectivityIsReportedFollowedAndReleased() {
        dart.setDartHandler("ir.zalbenix.app/connectivity_detector", (c, r) -> dartCalls.add(c.method + ":" + c.arguments));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exactly one default network callback is registered at this point: the
        // ConnectivityCallback that the binding installed.
        assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        // onLost clears the binding's capabilities, so every flag turns false. connected is listed
        // first because currentState fills a LinkedHashMap, which keeps insertion order; the
        // startsWith check depends on that.
        callback.onLost(null);
        assertEquals(1, dartCalls.size());
        assertTrue(dartCalls.get(0).startsWith("onConnectivityChanged:{connected=false"));
        assertEquals(Boolean.FALSE, ((Map<String, Object>) call("connectivity_detector", "check", null).value).get("connected"));

        // Destroying the activity must unregister the callback, or it would keep reporting to a
        // dead channel.
        controller.destroy();
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filePickerListsFoldersAndRejectsOthers() throws Exception {
        File folder = new File(app.getFilesDir(), "backups");
        folder.mkdirs();
        File backup = new File(folder, "a.json");
        java.nio.file.Files.write(backup.toPath(), new byte[] {1, 2, 3});

        List<Map<String, Object>> entries = (List<Map<String, Object>>) call("file_picker", "listDirectory", args("path", folder.getPath())).value;
        assertEquals(1, entries.size());
        assertEquals("a.json", entries.get(0).get("name"));
        // The size is reported as a long: three bytes give 3L, not 3.
        assertEquals(3L, entries.get(0).get("size"));
        assertEquals(Boolean.FALSE, entries.get(0).get("isDirectory"));
        // A path that names a file rather than a folder is answered with NOT_FOUND, and a call
        // without a path with INVALID.
        assertEquals("NOT_FOUND", call("file_picker", "listDirectory", args("path", backup.getPath())).errorCode);
        assertEquals("INVALID", call("file_picker", "listDirectory", null).errorCode);
    }

    @Test
    public void autoStartScreenOpensOnlyWhereTheVendorScreenResolves() {
        // The manufacturer alone makes isXiaomiDevice true, but hasAutoStartSettings stays false
        // until the vendor screen resolves.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        assertEquals(Boolean.TRUE, call("alarm", "isXiaomiDevice", null).value);
        assertEquals(Boolean.FALSE, call("alarm", "hasAutoStartSettings", null).value);

        ComponentName screen = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registering the component makes the vendor screen resolvable, so the check turns true
        // and the open call starts exactly that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        assertEquals(Boolean.TRUE, call("alarm", "hasAutoStartSettings", null).value);
        call("alarm", "openAutoStartSettings", null);
        assertEquals(screen, shadowOf(controller.get()).getNextStartedActivity().getComponent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void engineSendsTheDeviceLocaleAndAnswersStringLookups() {
        FlutterEngine engine = new FlutterEngine(app);
        List<Object> received = new ArrayList<>();
        engine.getDartExecutor().setDartHandler("flutter/localization", (c, r) -> received.add(c.method + ":" + c.arguments));
        // Running the entrypoint makes the engine send the device locale. Robolectric's default
        // en-US arrives as a four-item list whose last two items are empty.
        engine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint("", "main"));
        assertEquals(List.of("setLocale:[en, US, , ]"), received);

        Reply reply = new Reply();
        // No locale argument is given, so the lookup uses the bridge's own context.
        engine.getDartExecutor().callNative("flutter/localization", "Localization.getStringResource", args("key", "snooze"), reply);
        assertEquals(app.getString(ir.zalbenix.app.R.string.snooze), reply.value);
        Reply missing = new Reply();
        // An unknown key resolves to id 0 and is answered with success(null), which is not the
        // same as notImplemented.
        engine.getDartExecutor().callNative("flutter/localization", "Localization.getStringResource", args("key", "no_such_key"), missing);
        assertNull(missing.value);
        assertFalse(missing.notImplemented);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exitReasonsBeforeThisSessionAreListedUntilAcknowledged() {
        long session = app.getSharedPreferences("native_diagnostics", 0).getLong("session_start_ms", 0L);
        android.app.ActivityManager manager = (android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Exits 5 s and 3 s before the session start are listed, but the one 1 s after it is not,
        // so two remain, the newest first.
        for (long ts : new long[] {session - 5000, session - 3000, session + 1000}) {
            shadowOf(manager).addApplicationExitInfo(org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
                    .newBuilder().setProcessName(app.getPackageName()).setTimestamp(ts)
                    .setReason(android.app.ApplicationExitInfo.REASON_ANR).build());
        }
        List<Map<String, Object>> reasons = (List<Map<String, Object>>) call("diagnostics", "getExitReasons", null).value;
        assertEquals(2, reasons.size());
        assertEquals("REASON_ANR", reasons.get(0).get("reason_name"));
        assertEquals(session - 3000, reasons.get(0).get("timestamp_ms"));

        // Acknowledging session - 4000 leaves one entry; of the two listed, only the exit at
        // session - 5000 is older than that time.
        call("diagnostics", "ackExitReasons", args("timestampMs", session - 4000));
        reasons = (List<Map<String, Object>>) call("diagnostics", "getExitReasons", null).value;
        assertEquals(1, reasons.size());
    }

    @Test
    public void makerWithoutAutoStartScreenHasNoneAndLocalesParse() {
        // A maker with no known auto-start screen answers false without any lookup setup.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        assertEquals(Boolean.FALSE, call("alarm", "hasAutoStartSettings", null).value);
        assertEquals(Boolean.FALSE, call("alarm", "isXiaomiDevice", null).value);
        // A two-part tag is read as language and country. The three-part zh_Hant_TW is read as
        // language, script and country.
        assertEquals(new java.util.Locale("fa", "IR"), LocaleBridge.parseLocale("fa_IR"));
        java.util.Locale chinese = LocaleBridge.parseLocale("zh_Hant_TW");
        assertEquals("Hant", chinese.getScript());
        assertEquals("TW", chinese.getCountry());
    }
}
