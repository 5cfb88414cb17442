/*
 * Runs after a delay as the fallback for a headless engine whose Dart side never sends
 * handlerReady. If the shared readyState flag is still unclaimed, it claims the flag and sends the
 * deferred update itself. It makes the same choice of call as WidgetUpdateCallHandler, so
 * whichever of the two claims the flag first delivers the update and the other does nothing.
 */
package app.widget;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

public final class HeadlessUpdateTimeout implements Runnable {

    public final Ref.BooleanRef readyState;
    public final String type;
    public final String method;
    public final FlutterEngine engine;
    public final boolean updateAll;

    public HeadlessUpdateTimeout(Ref.BooleanRef readyState, String type,
                                 String method, FlutterEngine engine,
                                 boolean updateAll) {
        this.readyState = readyState;
        this.type = type;
        this.method = method;
        this.engine = engine;
        this.updateAll = updateAll;
    }

    @Override
    public final void run() {
        if (!readyState.element) {
            Log.d("WidgetUpdateHelper", "[triggerUpdate] headless timeout; firing for type=" + type);
            DartExecutor dartExecutor = engine.getDartExecutor();
            // The flag is checked again after fetching the DartExecutor and set before any
            // invocation, so a handlerReady arriving later finds it already claimed.
            if (!readyState.element) {
                readyState.element = true;
                // A non-null method takes precedence, then type via updateSpecificWidget, then
                // updateAllWidgets with updateAll.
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
    }
}
