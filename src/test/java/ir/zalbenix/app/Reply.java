package ir.zalbenix.app;

import io.flutter.plugin.common.MethodChannel;

/** Records the reply that native code gives to a call the test makes as the Dart side. */
public final class Reply implements MethodChannel.Result {
    public Object value;
    public String errorCode;
    public boolean notImplemented;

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
