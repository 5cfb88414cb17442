package connection;

import io.flutter.plugin.common.MethodChannel;

/** Holds the channel on which CallbackFunction kind 4 reports connectionFailed. */
public class ConnectionHandler {
    public MethodChannel channel;
}
