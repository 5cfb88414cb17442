/*
 * Native side of the widget_update method channel for an engine that WidgetUpdateHelper starts
 * headless. It turns Dart requests into alarm scheduling and cancellation calls and acknowledges
 * each with success(null), or with notImplemented for unknown or null method names. The
 * handlerReady case shares its readyState BooleanRef with a HeadlessUpdateTimeout; whichever
 * reaches the flag first sends the deferred update back to Dart over a new MethodChannel with the
 * same channel name.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import veldavex.VeldaVexScheduler;

import app.shift.notification.CurrentNextShiftNotification;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.zalbenix.app.notification.NotificationRefreshReceiver;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;

public final class WidgetUpdateCallHandler implements MethodChannel.MethodCallHandler {

    public final Context context;
    public final Ref.BooleanRef readyState;
    public final String method;
    public final FlutterEngine engine;
    public final String widgetId;
    /**
     * updateAll is only the argument passed to updateAllWidgets and is ignored when method or
     * widgetId is set.
     */
    public final boolean updateAll;

    /**
     * Handles the widget-update MethodChannel of a Flutter engine. Receives
     * widget alarm commands (scheduleWidgetUpdate, cancelWidgetUpdate,
     * rescheduleWidgetUpdates), midnight refresh commands (scheduleMidnightRefresh,
     * cancelMidnightRefresh), periodic notification refresh commands and the
     * handlerReady ping.
     *
     * <p>On the first handlerReady call it fires the deferred widget update
     * (method, widgetId, or updateAll).
     *
     * @param context    Context used for system services and alarms.
     * @param readyState Guard to ensure the deferred update fires at most once.
     * @param method     Optional Dart method to invoke.
     * @param engine     Flutter engine hosting the Dart side.
     * @param widgetId   Optional specific widget type (week, month, etc.).
     * @param updateAll  Argument passed with updateAllWidgets.
     */
    public WidgetUpdateCallHandler(Context context, Ref.BooleanRef readyState,
                                   String method, FlutterEngine engine,
                                   String widgetId, boolean updateAll) {
        this.context = context;
        this.readyState = readyState;
        this.method = method;
        this.engine = engine;
        this.widgetId = widgetId;
        this.updateAll = updateAll;
    }

    @Override
    public final void onMethodCall(
            MethodCall call,
            MethodChannel.Result result) {
        // A null method name is answered with notImplemented before the switch, since switching on
        // a null String would throw a NullPointerException.
        String methodName = call.method;
        if (methodName == null) {
            result.notImplemented();
            return;
        }
        switch (methodName) {
            case "scheduleWidgetUpdate": {
                // Both arguments must be present; if either is missing, nothing is scheduled, yet
                // Dart still gets success.
                String type = (String) call.argument("type");
                Long triggerMs = (Long) call.argument("triggerAtMillis");
                if (type != null && triggerMs != null) {
                    VeldaVexScheduler.scheduleWidgetUpdate(context, type, triggerMs);
                }
                result.success(null);
                return;
            }
            case "cancelWidgetUpdate": {
                String type = (String) call.argument("type");
                if (type != null) {
                    VeldaVexScheduler.cancelWidgetAlarm(context, type);
                }
                result.success(null);
                return;
            }
            case "rescheduleWidgetUpdates": {
                // A missing schedules list is treated as empty, so the call simply succeeds.
                Iterable schedules = (List) call.argument("schedules");
                if (schedules == null) schedules = Collections.emptyList();
                Iterator iterator = schedules.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    Map schedule = (Map) next;
                    Object typeVal = schedule.get("type");
                    String type = typeVal instanceof String ? (String) typeVal : null;
                    // Entries whose type is not a String, or whose triggerAtMillis is not a Long,
                    // are skipped silently without failing the rest of the batch.
                    if (type == null) continue;
                    long triggerMs;
                    Object triggerMsVal = schedule.get("triggerAtMillis");
                    Long ll = triggerMsVal instanceof Long ? (Long) triggerMsVal : null;
                    if (ll != null) {
                        triggerMs = ((Number) ll).longValue();
                    } else continue;
                    // Only future triggers are rescheduled. For example, with now at 1000, an
                    // entry at 900 is dropped and one at 1500 is scheduled.
                    if (triggerMs > System.currentTimeMillis()) {
                        VeldaVexScheduler.scheduleWidgetUpdate(context, type, triggerMs);
                    }
                }
                result.success(null);
                return;
            }
            case "scheduleMidnightRefresh": {
                // Midnight refresh takes no arguments; both scheduling and cancelling are
                // delegated to VeldaVexScheduler.
                VeldaVexScheduler.scheduleMidnightRefresh(context);
                result.success(null);
                return;
            }
            case "cancelMidnightRefresh": {
                VeldaVexScheduler.cancelMidnightRefresh(context);
                result.success(null);
                return;
            }
            case "schedulePeriodicNotificationRefresh": {
                // Scheduling is delegated entirely to CurrentNextShiftNotification, while the
                // cancel case below is done inline.
                CurrentNextShiftNotification.scheduleNotificationRefresh(context);
                result.success(null);
                return;
            }
            case "cancelPeriodicNotificationRefresh": {
                // AlarmManager.cancel matches an alarm only when the intent's target class and
                // action, and the request code, equal those used when scheduling. Cancelling both
                // the alarm and the PendingIntent stops the periodic broadcast.
                Object alarmObj = context.getSystemService("alarm");
                AlarmManager alarmManager = (AlarmManager) alarmObj;
                Intent intent = new Intent(context, NotificationRefreshReceiver.class);
                intent.setAction("ir.zalbenix.app.NOTIFICATION_REFRESH");
                PendingIntent pi = PendingIntent.getBroadcast(context, 8888, intent, 201326592);
                alarmManager.cancel(pi);
                pi.cancel();
                Log.d("NotifRefreshScheduler", "Cancelled periodic notification refresh");
                result.success(null);
                return;
            }
            case "handlerReady": {
                // Dart is acknowledged before the guard, so a duplicate handlerReady still gets
                // success but triggers nothing.
                result.success(null);
                if (readyState.element) return;
                // Claiming the flag here makes a later HeadlessUpdateTimeout run a no-op.
                readyState.element = true;
                DartExecutor dartExecutor = engine.getDartExecutor();
                // Precedence: a non-null method is invoked with no arguments; otherwise a non-null
                // widgetId goes to updateSpecificWidget; otherwise updateAllWidgets receives
                // updateAll. Dart's result is never observed, because the callback is null.
                if (method != null) {
                    new MethodChannel(
                            dartExecutor.getBinaryMessenger(),
                            "ir.zalbenix.app/widget_update"
                    ).invokeMethod(method, null, null);
                } else if (widgetId != null) {
                    new MethodChannel(
                            dartExecutor.getBinaryMessenger(),
                            "ir.zalbenix.app/widget_update"
                    ).invokeMethod("updateSpecificWidget", widgetId, null);
                } else {
                    new MethodChannel(
                            dartExecutor.getBinaryMessenger(),
                            "ir.zalbenix.app/widget_update"
                    ).invokeMethod("updateAllWidgets", updateAll, null);
                }
                return;
            }
            default: {
                result.notImplemented();
                return;
            }
        }
    }
}
