/*
 * Serves per-widget scheduled refresh alarms and restores those schedules after boot or package
 * replacement. A scheduled update marks its widget type as refreshing in WidgetRefreshState. It
 * then sends updateSpecificWidget to the cached main engine, or without one requests a headless
 * WidgetUpdateHelper update, and finally drops the fired schedule. The boot path reads the
 * widget_schedules JSON, re-arms only entries still in the future, discards past ones, and always
 * ends with a forced update of all widgets.
 */
package ir.zalbenix.app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import veldavex.VeldaVexScheduler;

import app.widget.WidgetRefreshState;
import app.widget.WidgetUpdateHelper;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import app.widget.EngineCache;




public final class WidgetUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "WidgetUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case "ir.zalbenix.app.WIDGET_SCHEDULED_UPDATE": {
                boolean forceRefresh = intent.getBooleanExtra(
                        "force_refresh", false);
                String widgetType = intent.getStringExtra("widget_type");
                // Without a widget type, nothing is marked as refreshing and no schedule is
                // removed. The receiver only requests an update with no type and returns.
                if (widgetType == null || widgetType.isEmpty()) {
                    Log.w(TAG, "[ScheduledUpdate] widgetType missing — falling back to updateAllWidgets");
                    WidgetUpdateHelper.triggerUpdate(context, forceRefresh, null, null, 8);
                    return;
                }
                try {
                    WidgetRefreshState.setRefreshing(context, widgetType, true);
                    FlutterEngine engine = EngineCache.getMainEngine();
                    if (engine != null) {
                        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(),
                                "ir.zalbenix.app/widget_update").invokeMethod(
                                "updateSpecificWidget", widgetType, null);
                    } else {
                        WidgetUpdateHelper.triggerUpdate(context, forceRefresh, widgetType,
                                null, 8);
                    }
                    // This runs after either dispatch path. If any earlier step throws, the
                    // removal is skipped and the persisted schedule stays.
                    VeldaVexScheduler.removeWidgetSchedule(context, widgetType);
                } catch (Exception e) {
                    Log.e(TAG, "[ScheduledUpdate] triggerFlutterUpdate FAILED: " + e);
                }
                break;
            }
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
            case "android.intent.action.QUICKBOOT_POWERON": {
                SharedPreferences prefs = context.getSharedPreferences(
                        "widget_schedules", Context.MODE_PRIVATE);
                // A missing key yields "{}", and unparsable JSON falls back to an empty object.
                // Both end in the no-schedules branch below, while the immediate refresh still
                // runs.
                String schedulesJson = prefs.getString("schedules", "{}");
                org.json.JSONObject schedules;
                try {
                    schedules = new org.json.JSONObject(schedulesJson);
                } catch (Exception e) {
                    schedules = new org.json.JSONObject();
                }

                // Persisted schedules: widget type -> next refresh time in ms.
                java.util.List<kotlin.Pair> entries = new java.util.ArrayList<>();
                for (java.util.Iterator<String> it = schedules.keys(); it.hasNext();) {
                    String key = it.next();
                    // optLong returns 0 when the value cannot be read as a number, so such an
                    // entry counts as past and is removed below. For example, {"week": 0} is
                    // removed, while a time after now is re-armed at that time.
                    Long value = schedules.optLong(key, 0L);
                    entries.add(new kotlin.Pair(key, value));
                }
                if (entries.isEmpty()) {
                    Log.w(TAG, "[BootRestore] no persisted schedules; will be re-bootstrapped on next app launch");
                } else {
                    Log.d(TAG, "[BootRestore] restoring " + entries.size() + " widget schedule(s)");
                    for (kotlin.Pair entry : entries) {
                        String widgetType = (String) entry.getFirst();
                        long nextRefreshMs = ((Number) entry.getSecond()).longValue();
                        // Entries at or before the current time are removed from the schedule
                        // rather than re-armed.
                        if (nextRefreshMs <= System.currentTimeMillis()) {
                            VeldaVexScheduler.removeWidgetSchedule(context, widgetType);
                            continue;
                        }
                        VeldaVexScheduler.scheduleWidgetUpdate(context, widgetType, nextRefreshMs);
                    }
                }

                Log.d(TAG, "[BootRestore] immediate refresh after " + action);
                try {
                    // This forced update with no widget type runs after every boot broadcast,
                    // whether or not schedules were restored. Throwable is caught, so a failure
                    // only logs.
                    WidgetUpdateHelper.triggerUpdate(context, true, null, null, 12);
                } catch (Throwable t) {
                    Log.e(TAG, "[BootRestore] immediate refresh FAILED: " + t);
                }
                break;
            }
        }
    }
}
