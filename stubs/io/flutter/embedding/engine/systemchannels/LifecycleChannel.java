/*
 * Stand-in for the Flutter embedding's LifecycleChannel (the host is not served by any
 * registry): tells the Dart side the app's lifecycle state on flutter/lifecycle.
 */
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class LifecycleChannel {
    private final MethodChannel channel;
    public String state;

    public LifecycleChannel(DartExecutor executor) {
        channel = new MethodChannel(executor.getBinaryMessenger(), "flutter/lifecycle");
    }

    private void send(String newState) {
        state = newState;
        channel.invokeMethod(newState, null);
    }

    public void appIsResumed() {
        send("AppLifecycleState.resumed");
    }

    public void appIsInactive() {
        send("AppLifecycleState.inactive");
    }

    public void appIsPaused() {
        send("AppLifecycleState.paused");
    }
}
