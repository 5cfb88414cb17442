/*
 * Stand-in for the Flutter embedding's BinaryMessenger (the host is not served by any registry).
 * Messages are passed as MethodCalls instead of encoded bytes: the native side sets its handlers
 * per channel name, and native calls go to the Dart-side handler of the same name.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
