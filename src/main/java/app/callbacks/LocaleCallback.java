package app.callbacks;

import android.content.Context;
import android.content.res.Configuration;

import app.locale.LocaleBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Dart side's calls on the localization channel for LocaleBridge (kind 13):
 * Localization.getStringResource answers the app's string resource named by key, in the given
 * locale when one is passed, or null when there is none; other names are not implemented.
 */
public final class LocaleCallback implements MethodChannel.MethodCallHandler {
    public final LocaleBridge bridge;
    public final int kind;

    public LocaleCallback(LocaleBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"Localization.getStringResource".equals(call.method)) {
            result.notImplemented();
            return;
        }
        String key = call.argument("key");
        String locale = call.argument("locale");
        Context context = bridge.context;
        if (locale != null) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(LocaleBridge.parseLocale(locale));
            context = context.createConfigurationContext(config);
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        result.success(id != 0 ? context.getString(id) : null);
    }
}
