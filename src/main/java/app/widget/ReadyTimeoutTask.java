/*
 * Fallback that runs when Dart never sends handlerReady: it claims the shared readyState flag and
 * runs onReady with the engine anyway. It is meant to share its BooleanRef with a
 * HandlerReadyCallHandler, so onReady fires once, from whichever side runs first.
 */
package app.widget;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ReadyTimeoutTask implements Runnable {

    public final Ref.BooleanRef readyState;
    public final int engineHash;
    public final MethodChannel channel;
    public final Function1<FlutterEngine, Unit> onReadyCallback;
    public final FlutterEngine engine;

    public ReadyTimeoutTask(int engineHash, Ref.BooleanRef readyState,
                            MethodChannel channel,
                            Function1<FlutterEngine, Unit> onReadyCallback,
                            FlutterEngine engine) {
        this.readyState = readyState;
        this.engineHash = engineHash;
        this.channel = channel;
        this.onReadyCallback = onReadyCallback;
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (readyState.element) {
            Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: timeout fired but onReady already called, skipping");
            return;
        }
        readyState.element = true;
        Log.w("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: TIMEOUT waiting for handlerReady, firing onReady anyway, engineHash=" + engineHash);
        // Clearing the handler means a handlerReady that arrives late no longer reaches any
        // handler on this channel. The half-second follow-up task that HandlerReadyCallHandler
        // posts is never scheduled on this path.
        channel.setMethodCallHandler(null);
        onReadyCallback.invoke(engine);
    }
}
