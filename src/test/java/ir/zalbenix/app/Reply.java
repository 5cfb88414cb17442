package ir.zalbenix.app;

import io.flutter.plugin.common.MethodChannel;

/** Records the reply that native code gives to a call the test makes as the Dart side. */
final class Reply implements MethodChannel.Result {
    Object value;
    String errorCode;
    boolean notImplemented;

    @Override
    public void success(Object result) {
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }
}
