/*
 * Re-runs the persistent notification refresh on a periodic alarm and after boot or package
 * replacement, and each time re-arms the periodic alarm with
 * CurrentNextShiftNotification.scheduleNotificationRefresh. refreshEngineOrHeadless first tries
 * the cached main engine from EngineCache, invoking refreshPersistentNotifications on the
 * ir.zalbenix.app/widget_update name. When no engine is cached, or that invocation throws, it
 * falls back to WidgetUpdateHelper.triggerUpdate.
 */
package ir.zalbenix.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.widget.WidgetUpdateHelper;


import app.shift.notification.CurrentNextShiftNotification;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import app.widget.EngineCache;



public final class NotificationRefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case "ir.zalbenix.app.NOTIFICATION_REFRESH":
                Log.d("NotifRefreshReceiver", "Periodic notification refresh triggered");
                // refreshEngineOrHeadless catches its own exceptions, so the re-arm on the next
                // line still runs when the refresh fails.
                refreshEngineOrHeadless(context);
                CurrentNextShiftNotification.scheduleNotificationRefresh(context);
                break;
            case "android.intent.action.BOOT_COMPLETED":
            case "android.intent.action.MY_PACKAGE_REPLACED":
            case "android.intent.action.QUICKBOOT_POWERON":
                Log.d("NotifRefreshReceiver", "Boot/package-replaced — re-arming periodic notification refresh");
                CurrentNextShiftNotification.scheduleNotificationRefresh(context);
                refreshEngineOrHeadless(context);
                break;
        }
    }

    public static void refreshEngineOrHeadless(Context context) {
        FlutterEngine engine = EngineCache.getMainEngine();
        if (engine != null) {
            try {
                new MethodChannel(engine.getDartExecutor().getBinaryMessenger(),
                        "ir.zalbenix.app/widget_update")
                        .invokeMethod("refreshPersistentNotifications", null, null);
                Log.d("NotifRefreshReceiver", "Invoked refreshPersistentNotifications on cached engine");
                // Returning here skips the headless fallback, which is reached only when no engine
                // is cached or the engine invocation throws.
                return;
            } catch (Exception e) {
                Log.w("NotifRefreshReceiver", "Failed to invoke on cached engine: " + e);
            }
        }
        Log.d("NotifRefreshReceiver", "No cached engine, triggering headless refresh");
        try {
            // The headless update gets no widget type and the same refreshPersistentNotifications
            // name the engine path uses. A failure here is logged, not rethrown.
            WidgetUpdateHelper.triggerUpdate(context, false, null,
                    "refreshPersistentNotifications", 6);
        } catch (Exception e) {
            Log.e("NotifRefreshReceiver", "Headless refresh failed: " + e);
        }
    }
}
