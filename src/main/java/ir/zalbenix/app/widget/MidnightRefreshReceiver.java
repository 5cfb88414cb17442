/*
 * Drives the daily widget refresh. Every handled action first re-arms the next midnight alarm
 * through VeldaVexScheduler.scheduleMidnightRefresh, then asks for a redraw by a named handler.
 * The midnight action also arms a one-shot retry broadcast back to this receiver, which runs
 * midnightCatchUp. Boot and package-replaced actions run that same catch-up, and a
 * components-prepare action runs componentsPrepare. dispatchRefresh is shared by all paths: it
 * tries the cached main engine and otherwise falls back to a headless WidgetUpdateHelper update.
 */
package ir.zalbenix.app.widget;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import veldavex.VeldaVexScheduler;

import app.widget.WidgetUpdateHelper;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import app.widget.EngineCache;




public final class MidnightRefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String receivedAction = intent.getAction();
        if (receivedAction == null) return;

        // Unknown actions return without re-arming any alarm or dispatching anything.
        switch (receivedAction) {
            case "ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH": {
                VeldaVexScheduler.scheduleMidnightRefresh(context);

                // Arm a catch-up retry 20 minutes after midnight.
                long retryAt = System.currentTimeMillis() + 1200000L;
                Intent retry = new Intent(context, MidnightRefreshReceiver.class)
                        .setAction("ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH_RETRY");
                // Request code 9998 together with the retry action identifies this PendingIntent.
                // FLAG_UPDATE_CURRENT makes a repeated midnight broadcast reuse it instead of
                // creating another one.
                PendingIntent retryPending = PendingIntent.getBroadcast(
                        context,
                        9998,
                        retry,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                VeldaVexScheduler.scheduleExactOrIdleAlarm(context, retryAt, retryPending);
                android.util.Log.d("MidnightRefreshScheduler",
                        "midnight retry armed @ " + retryAt + " (+20m)");

                // Both alarms are armed before dispatching, and dispatchRefresh swallows its own
                // errors, so the schedule survives a failed refresh.
                dispatchRefresh(context, "midnightRefresh", "midnight");
                break;
            }
            case "ir.zalbenix.app.WIDGET_MIDNIGHT_REFRESH_RETRY":
                // The retry never arms another retry, so at most one catch-up follows each
                // midnight broadcast.
                VeldaVexScheduler.scheduleMidnightRefresh(context);
                dispatchRefresh(context, "midnightCatchUp", "retry");
                break;
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
            case "android.intent.action.QUICKBOOT_POWERON":
                android.util.Log.d("MidnightRefreshReceiver",
                        "[" + intent.getAction() + "] re-arming midnight alarm");
                VeldaVexScheduler.scheduleMidnightRefresh(context);
                String action = intent.getAction();
                // Boot and package replacement reuse the retry's midnightCatchUp handler, tagged
                // with the received action in the logs.
                dispatchRefresh(context, "midnightCatchUp",
                        action == null ? "boot" : action);
                break;
            case "ir.zalbenix.app.WIDGET_COMPONENTS_PREPARE":
                VeldaVexScheduler.scheduleMidnightRefresh(context);
                dispatchRefresh(context, "componentsPrepare", "prepare");
                break;
            default:
                return;
        }
    }

    public static void dispatchRefresh(Context context, String handler, String tag) {
        FlutterEngine engine = EngineCache.getMainEngine();
        // delivered is set only after the engine invocation returns. An exception there leaves it
        // false, so the headless path runs. Throwable is caught on both paths, so no error reaches
        // the receiver.
        boolean delivered = false;
        if (engine != null) {
            try {
                new MethodChannel(engine.getDartExecutor().getBinaryMessenger(),
                        "ir.zalbenix.app/widget_update")
                        .invokeMethod(handler, null, null);
                delivered = true;
                android.util.Log.d("MidnightRefreshReceiver", "[" + tag + "] " + handler + " dispatched to live engine");
            } catch (Throwable e) {
                android.util.Log.w("MidnightRefreshReceiver", "[" + tag + "] dispatch to live engine failed: " + e);
            }
        }
        if (!delivered) {
            android.util.Log.d("MidnightRefreshReceiver", "[" + tag + "] no live engine — headless " + handler);
            try {
                // The headless update receives the same handler name the engine would have been
                // given, with no widget type.
                WidgetUpdateHelper.triggerUpdate(context, false, null, handler, 6);
            } catch (Throwable e) {
                android.util.Log.e("MidnightRefreshReceiver", "[" + tag + "] headless " + handler + " FAILED: " + e);
            }
        }
    }
}
