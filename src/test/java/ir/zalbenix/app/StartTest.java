/*
 * Checks what MainActivity's start-up leaves in place. The engine it creates is cached under
 * main_engine and is already running Dart. The market_detector channel answers and rejects bad
 * input. A new intent carrying update_widgets is forwarded to Dart on the widget_update channel.
 */
package ir.zalbenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRegistersChannelsAndCachesTheEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        // The cached engine must be the very instance the activity holds.
        assertSame(engine, FlutterEngineCache.getInstance().get("main_engine"));
        DartExecutor dart = engine.getDartExecutor();
        assertTrue(dart.isExecutingDart());

        Reply packageName = new Reply();
        dart.callNative("ir.zalbenix.app/market_detector", "getPackageName", null, packageName);
        // The answer is printed to the test output before it is checked.
        System.out.println("market_detector getPackageName -> " + packageName.value);
        assertEquals("ir.zalbenix.app", packageName.value);

        Reply missing = new Reply();
        // An empty argument map gives isPackageInstalled no package to look up, and the expected
        // reply is the error code INVALID instead of a value.
        dart.callNative("ir.zalbenix.app/market_detector", "isPackageInstalled", new HashMap<String, Object>(), missing);
        assertEquals("INVALID", missing.errorCode);
    }

    @Test
    public void widgetUpdateIntentAsksTheEngineToRedrawAll() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        java.util.List<String> dartCalls = new java.util.ArrayList<>();
        controller.get().getFlutterEngine().getDartExecutor().setDartHandler("ir.zalbenix.app/widget_update",
                (call, result) -> dartCalls.add(call.method + ":" + call.arguments));
        // Delivering a new intent to the running activity is expected to produce exactly one Dart
        // call, recorded as method and argument: updateAllWidgets with true.
        controller.newIntent(new android.content.Intent().putExtra("update_widgets", true).putExtra("force_refresh", true));
        assertEquals(java.util.List.of("updateAllWidgets:true"), dartCalls);
    }
}
