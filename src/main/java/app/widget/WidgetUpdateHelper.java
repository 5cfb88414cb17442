/*
 * Asks the Dart side to redraw home-screen widgets over the widget_update channel. For plain
 * updates it first marks the affected widget types as refreshing. It then sends the request to the
 * live main engine if there is one. Otherwise it boots a headless engine, wires its notification
 * and widget_update channels, and runs the widgetUpdateMain entrypoint. The request is then
 * deferred until Dart reports handlerReady or a 10-second timeout passes, whichever comes first.
 */
package app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.work.impl.NotificationMethodHandler;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import kotlin.jvm.internal.Ref;

public final class WidgetUpdateHelper {

    public static void triggerUpdate(Context context, boolean updateAll, String type, String method, int defaults) {
        // Bits 2, 4 and 8 reset updateAll, type and method to their defaults.
        if ((defaults & 2) != 0) {
            updateAll = false;
        }
        if ((defaults & 4) != 0) {
            type = null;
        }
        if ((defaults & 8) != 0) {
            method = null;
        }
        // Refreshing flags are set only when no custom method is given. For example, type null and
        // method null flags week, weekCentered and month, while type month flags just month.
        if (method == null) {
            if (type != null) {
                WidgetRefreshState.setRefreshing(context, type, true);
            } else {
                for (String wt : WidgetRefreshState.widgetTypes) {
                    WidgetRefreshState.setRefreshing(context, wt, true);
                }
            }
        }
        FlutterEngine mainEngine = EngineCache.getMainEngine();
        if (mainEngine == null) {
            Log.w("WidgetUpdateHelper", "[triggerUpdate] no cached engine \u2192 headless fallback for type=" + type);
            Context appCtx = context.getApplicationContext();
            FlutterEngine headless = new FlutterEngine(appCtx);
            GeneratedPluginRegistrant.registerWith(headless);
            Context app = context.getApplicationContext();
            DartExecutor dartExecutor = headless.getDartExecutor();
            BinaryMessenger messenger = dartExecutor.getBinaryMessenger();
            new MethodChannel(messenger, "ir.zalbenix.app/week_bitmap_notification")
                    .setMethodCallHandler(new NotificationMethodHandler(app, 1));
            new MethodChannel(messenger, "ir.zalbenix.app/week_native_notification")
                    .setMethodCallHandler(new NotificationMethodHandler(app, 2));
            new MethodChannel(messenger, "ir.zalbenix.app/current_next_shift_notification")
                    .setMethodCallHandler(new NotificationMethodHandler(app, 3));
            // The headless engine is registered as main_engine before Dart starts, so later
            // triggerUpdate calls find it through EngineCache.getMainEngine and send to it
            // directly instead of starting another engine.
            FlutterEngineCache.getInstance().put("main_engine", headless);
            MethodChannel channel = new MethodChannel(
                    dartExecutor.getBinaryMessenger(),
                    "ir.zalbenix.app/widget_update"
            );
            // One BooleanRef is shared by the call handler and the timeout below, so the deferred
            // update is sent at most once.
            Ref.BooleanRef readyState = new Ref.BooleanRef();
            // The handler is attached before executeDartEntrypoint, so a handlerReady that Dart
            // sends early is not missed.
            channel.setMethodCallHandler(new WidgetUpdateCallHandler(
                    context, readyState, method, headless, type, updateAll));
            String appBundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath();
            DartExecutor.DartEntrypoint entrypoint = new DartExecutor.DartEntrypoint(appBundlePath, "widgetUpdateMain");
            dartExecutor.executeDartEntrypoint(entrypoint, null);
            new Handler(Looper.getMainLooper()).postDelayed(
                    new HeadlessUpdateTimeout(readyState, type, method, headless, updateAll),
                    10000L);
            return;
        }
        // With a live engine the request goes out immediately, with the same precedence as the
        // deferred path: method, then type, then updateAll.
        DartExecutor dartExecutor = mainEngine.getDartExecutor();
        if (method != null) {
            new MethodChannel(
                    dartExecutor.getBinaryMessenger(),
                    "ir.zalbenix.app/widget_update"
            ).invokeMethod(method, null, null);
        } else if (type != null) {
            new MethodChannel(
                    dartExecutor.getBinaryMessenger(),
                    "ir.zalbenix.app/widget_update"
            ).invokeMethod("updateSpecificWidget", type, null);
        } else {
            new MethodChannel(
                    dartExecutor.getBinaryMessenger(),
                    "ir.zalbenix.app/widget_update"
            ).invokeMethod("updateAllWidgets", updateAll, null);
        }
    }
}
