/*
 * Stand-in for the Flutter embedding's DartExecutor (the host is not served by any registry).
 * It runs no Dart: it records the entrypoint it was asked to run and carries the channel
 * handlers of both sides. A caller playing the Dart side sets its handler per channel with
 * setDartHandler and calls native code with callNative.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {
    public static final class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private DartEntrypoint entrypoint;
    /** Run once when Dart starts; the engine uses it to send the device's locales. */
    public Runnable onDartStarted;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        executeDartEntrypoint(entrypoint, null);
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint, List<String> arguments) {
        if (this.entrypoint != null) {
            return;
        }
        this.entrypoint = entrypoint;
        if (onDartStarted != null) {
            onDartStarted.run();
        }
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        nativeHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, callback != null ? callback : new IgnoredResult());
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    /** Sets the Dart side's handler for the calls native code makes on a channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Makes a call from the Dart side on a channel; a channel with no handler is not implemented. */
    public void callNative(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    private static final class IgnoredResult implements MethodChannel.Result {
        public void success(Object result) {
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        public void notImplemented() {
        }
    }
}
