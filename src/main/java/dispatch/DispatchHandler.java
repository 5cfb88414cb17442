package dispatch;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.zalbenix.app.widget.WidgetSettingsActivity;

/**
 * Answers the Dart side on ir.zalbenix.app/widget_settings (kind 5, WidgetSettingsActivity):
 * close finishes the settings screen; other names are not implemented.
 */
public final class DispatchHandler implements MethodChannel.MethodCallHandler {
    public final Object target;
    public final int kind;

    public DispatchHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("close".equals(call.method)) {
            ((WidgetSettingsActivity) target).finish();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
