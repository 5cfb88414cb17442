/*
 * Stand-in for the Flutter embedding's LocalizationChannel (the host is not served by any
 * registry), under the name the project uses: the flutter/localization channel, whose calls go
 * to the handler that the app's LocaleBridge sets.
 */
package app.platform;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class ChannelHost {
    public final MethodChannel channel;
    public MethodChannel.MethodCallHandler handler;

    public ChannelHost(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/localization");
        channel.setMethodCallHandler((call, result) -> {
            if (handler != null) {
                handler.onMethodCall(call, result);
            } else {
                result.notImplemented();
            }
        });
    }
}
