/*
 * Waits on a method channel for the Dart side's handlerReady call and then runs an onReady
 * callback with the engine exactly once. The readyState BooleanRef is the once-guard.
 * ReadyTimeoutTask takes the same five values, and when the two hold the same BooleanRef,
 * whichever runs first claims it and the other does nothing.
 */
package app.widget;

import android.util.Log;

import app.callbacks.DeferredTask;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class HandlerReadyCallHandler implements MethodChannel.MethodCallHandler {

    public final Ref.BooleanRef readyState;
    public final int engineHash;
    public final Function1<FlutterEngine, Unit> onReadyCallback;
    public final FlutterEngine engine;
    public final MethodChannel channel;

    public HandlerReadyCallHandler(int engineHash, Ref.BooleanRef readyState,
                                   MethodChannel channel,
                                   Function1<FlutterEngine, Unit> onReadyCallback,
                                   FlutterEngine engine) {
        this.readyState = readyState;
        this.engineHash = engineHash;
        this.onReadyCallback = onReadyCallback;
        this.engine = engine;
        this.channel = channel;
    }

    @Override
    public final void onMethodCall(
            MethodCall call,
            MethodChannel.Result result) {
        // Any other method name gets no reply at all on result, neither success nor
        // notImplemented.
        if ("handlerReady".equals(call.method)) {
            if (readyState.element) {
                Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: handlerReady received but onReady already called, ignoring");
                result.success(null);
                return;
            }
            // The flag is set before replying and invoking the callback, so a second handlerReady,
            // or a ReadyTimeoutTask sharing this flag, returns early.
            readyState.element = true;
            Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: handlerReady received from Dart, engineHash=" + engineHash);
            result.success(null);
            Log.d("FlutterEngineManager", "[debug][widget-setting] ensureSettingsEngine: firing onReady callback");
            onReadyCallback.invoke(engine);
            // Half a second after onReady, a DeferredTask built from the same channel and 8 is posted on
            // EngineCache's main-looper handler.
            EngineCache.mainHandler.postDelayed(new DeferredTask(channel, 8), 500L);
        }
    }
}
