/*
 * Connects the app's widget, alarm, file-browsing and device-settings features to native Android
 * services through static dispatchers that switch on call.a and answer through the j result with
 * b, d or c. Alarm state is kept in two shared-preference files: "alarm_settings" holds user
 * choices, and "alarm_recovery" holds the JSON list "pending_alarms" plus comma-separated fired
 * and canceled id lists. scheduleAlarm and cancelAlarm keep AlarmManager and "pending_alarms" in
 * step, and the snooze and reschedule paths build on them. Picking a ringtone is asynchronous:
 * pickAlarmSound stores its result in pendingSoundResult, and onActivityResult answers it later.
 * onCreate and onNewIntent forward widget-refresh extras to the cached engine, and onDestroy
 * releases the network callback and engine references.
 */
package ir.zalbenix.app;

import veldavex.VeldaVexScheduler;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import veldavex.AlarmClockSync;
import android.util.Log;

import app.platform.ConnectivityBinding;

import app.widget.EngineCache;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.GeneratedPluginRegistrant;

import app.diagnostics2.DiagnosticsCallHandler;
import app.work.impl.NotificationMethodHandler;
import io.flutter.plugin.common.MethodChannel;

import ir.zalbenix.app.alarm.AlarmBroadcastReceiver;
import ir.zalbenix.app.alarm.AlarmForegroundService;
import ir.zalbenix.app.notification.NotificationRefreshReceiver;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


import network.ConnectivityCallback;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.shift.notification.CurrentNextShiftNotification;




/**
 * Activity that holds the per-instance state the dispatchers need: the pending ringtone-picker
 * result, the network binding and the attached engine. Its lifecycle overrides route widget-update
 * intents to the cached engine and drop references when the activity goes away.
 */
public final class MainActivity extends FlutterActivity {
    /**
     * Holds at most one result waiting for the ringtone picker. pickAlarmSound sets it, and
     * onActivityResult answers and clears it. A second pick started before the first returns
     * replaces the stored value.
     */
    public MethodChannel.Result pendingSoundResult;
    /**
     * onDestroy unregisters this binding's network callback and then sets the field to null, so
     * any code that reads it must allow null.
     */
    public ConnectivityBinding connectivityBinding;
    /**
     * onDestroy compares this reference by identity against the shared engine slots before
     * clearing it, so it must be the exact instance that was attached.
     */
    public FlutterEngine attachedEngine;
    public final String alarmChannel = "ir.zalbenix.app/alarm";
    /**
     * The only channel name the code here sends on directly: handleWidgetUpdateIntent invokes
     * "updateAllWidgets" on it.
     */
    public final String widgetChannel = "ir.zalbenix.app/widget_update";
    public final String filePickerChannel = "ir.zalbenix.app/file_picker";
    public final String marketDetectorChannel = "ir.zalbenix.app/market_detector";
    public final String connectivityDetectorChannel = "ir.zalbenix.app/connectivity_detector";
    public final String diagnosticsChannel = "ir.zalbenix.app/diagnostics";
    /**
     * Links startActivityForResult in pickAlarmSound to the matching branch in onActivityResult.
     * Any other request code goes to the superclass.
     */
    public final int ringtonePickerRequestCode = 1001;

    /**
     * Handles widget and launcher calls: schedules or cancels widget alarms through
     * VeldaVexScheduler, lists widget ids, pins widgets and opens permission screens. Every
     * case answers exactly once and returns. Unknown or null method names fall through to
     * result.c. Any Throwable, including the checked ClassNotFoundException from Class.forName, is
     * rethrown unchecked through sneakyThrow.
     */
    public static void handleWidgetMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        try {
            // A null method name skips the switch and ends at result.c, like an unknown name.
            String method = call.method;
            if (method != null) {
                switch (method) {
                    case "scheduleMidnightRefresh":
                        VeldaVexScheduler.scheduleMidnightRefresh(activity);
                        result.success(Boolean.TRUE);
                        return;
                    case "rescheduleWidgetUpdates": {
                        // A missing "schedules" list is replaced by EmptyList.INSTANCE, so the loop below
                        // never dereferences null.
                        List schedules = (List) call.argument("schedules");
                        if (schedules == null) {
                            schedules = EmptyList.INSTANCE;
                        }
                        for (Map scheduleMap : (List<Map>) schedules) {
                            Object typeValue = scheduleMap.get("type");
                            // Entries whose "type" is absent or not a String are skipped quietly
                            // rather than rejected, so one bad entry does not stop the others.
                            String type = typeValue instanceof String ? (String) typeValue : null;
                            if (type == null) {
                                continue;
                            }
                            Object triggerAtValue = scheduleMap.get("triggerAtMillis");
                            // Only a boxed Long is accepted here. A time sent as an Integer fails
                            // the instanceof test, becomes null and is skipped.
                            Long triggerAt = triggerAtValue instanceof Long ? (Long) triggerAtValue : null;
                            // Times at or before now are dropped. For example, with now at
                            // 1,000,000, an entry at 999,999 is ignored and one at 1,000,001 is
                            // scheduled.
                            if (triggerAt != null && triggerAt > System.currentTimeMillis()) {
                                VeldaVexScheduler.scheduleWidgetUpdate(activity, type, triggerAt);
                            }
                        }
                        // Replies TRUE even when every entry was skipped, so the caller cannot
                        // tell from this how many updates were scheduled.
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case "getActiveWidgetIds": {
                        // A missing name becomes "", which Class.forName cannot load. The
                        // resulting exception leaves through the outer catch and sneakyThrow
                        // instead of an INVALID reply.
                        String androidName = (String) call.argument("androidName");
                        if (androidName == null) {
                            androidName = "";
                        }
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                        // The provider must be a class that can be loaded in this app. The
                        // ComponentName is built from the class, so the name passed in must be
                        // fully qualified.
                        ComponentName provider = new ComponentName(activity, Class.forName(androidName));
                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
                        List ids = EmptyList.INSTANCE;
                        // Zero ids keep EmptyList.INSTANCE, one id goes through CollectionsKt.listOf, and two or more are
                        // boxed one by one into an ArrayList. For example, ids {7, 9} produce [7,
                        // 9].
                        if (appWidgetIds.length == 1) {
                            ids = CollectionsKt.listOf(appWidgetIds[0]);
                        } else if (appWidgetIds.length > 1) {
                            ArrayList list = new ArrayList<>(appWidgetIds.length);
                            for (int appWidgetId : appWidgetIds) {
                                list.add(Integer.valueOf(appWidgetId));
                            }
                            ids = list;
                        }
                        result.success(ids);
                        return;
                    }
                    // Only acknowledges with TRUE. Nothing else happens here.
                    case "handlerReady":
                        result.success(Boolean.TRUE);
                        return;
                    case "scheduleWidgetUpdate": {
                        // Unlike rescheduleWidgetUpdates, a missing type is reported through
                        // result.d with code "INVALID" instead of being skipped.
                        String type = (String) call.argument("type");
                        if (type == null) {
                            result.error("INVALID", "Missing type", null);
                            return;
                        }
                        // This direct cast needs the time to arrive as a Long. There is no
                        // past-time check here, unlike the bulk reschedule path.
                        Long triggerAt = (Long) call.argument("triggerAtMillis");
                        if (triggerAt != null) {
                            VeldaVexScheduler.scheduleWidgetUpdate(activity, type, triggerAt);
                            result.success(Boolean.TRUE);
                            return;
                        }
                        result.error("INVALID", "Missing triggerAtMillis", null);
                        return;
                    }
                    case "isPinWidgetSupported": {
                        // Pinning appeared in API 26, so older devices answer FALSE without
                        // touching AppWidgetManager.
                        if (Build.VERSION.SDK_INT < 26) {
                            result.success(Boolean.FALSE);
                            return;
                        }
                        AppWidgetManager appWidgetManager = activity.getSystemService(AppWidgetManager.class);
                        // Both a missing service and a launcher that refuses pin requests give
                        // FALSE.
                        result.success(appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported());
                        return;
                    }
                    case "openHomeSettings": {
                        // Lowercasing with Locale.ROOT keeps brand matching independent of the
                        // device locale's case rules.
                        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
                        ArrayList candidates = new ArrayList<>();
                        // For the first vendor group, queue that vendor's permission-editor
                        // screens, trying each listed activity class.
                        if (StringsKt.contains(manufacturer, "xiaomi", false) || StringsKt.contains(manufacturer, "redmi", false) || StringsKt.contains(manufacturer, "poco", false)) {
                            for (String activityClass : (List<String>) ArraysKt.asList(new String[]{
                                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity"})) {
                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                intent.setClassName("com.miui.securitycenter", activityClass);
                                intent.putExtra("extra_pkgname", activity.getPackageName());
                                candidates.add(intent);
                            }
                            // Queues the same activity classes again without the custom action. If
                            // starting with the action fails, the plain component form is tried
                            // next.
                            for (String activityClass : (List<String>) ArraysKt.asList(new String[]{
                                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity"})) {
                                Intent plainIntent = new Intent().setClassName("com.miui.securitycenter", activityClass)
                                        .putExtra("extra_pkgname", activity.getPackageName());
                                candidates.add(plainIntent);
                            }
                        }

                        // Each vendor group adds its own permission screen. Brand checks are
                        // independent ifs, so a manufacturer string that matches several groups
                        // adds candidates from each, in this order.
                        if (StringsKt.contains(manufacturer, "huawei", false) || StringsKt.contains(manufacturer, "honor", false)) {
                            Intent huaweiIntent = new Intent()
                                    .setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
                                    .putExtra("packageName", activity.getPackageName());
                            candidates.add(huaweiIntent);
                        }

                        if (StringsKt.contains(manufacturer, "oppo", false) || StringsKt.contains(manufacturer, "realme", false) || StringsKt.contains(manufacturer, "oneplus", false)) {
                            Intent oppoIntent = new Intent()
                                    .setClassName("com.coloros.safecenter",
                                            "com.coloros.safecenter.permission.PermissionManagerActivity");
                            candidates.add(oppoIntent);
                        }

                        if (StringsKt.contains(manufacturer, "vivo", false) || StringsKt.contains(manufacturer, "iqoo", false)) {
                            Intent vivoIntent = new Intent()
                                    .setClassName("com.vivo.permissionmanager",
                                            "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                                    .putExtra("packagename", activity.getPackageName());
                            candidates.add(vivoIntent);
                        }

                        // Finds the package of the current default home app, so its own
                        // app-details page can be offered. homePackage stays null when nothing resolves.
                        Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
                        ResolveInfo resolveActivity = activity.getPackageManager().resolveActivity(homeIntent, 65536);
                        String homePackage = null;
                        if (resolveActivity != null) {
                            ActivityInfo activityInfo = resolveActivity.activityInfo;
                            if (activityInfo != null) {
                                homePackage = activityInfo.packageName;
                            }
                        }

                        // Settings page of the current launcher, unless that is this app
                        if (homePackage != null && !StringsKt.isBlank(homePackage) && !homePackage.equals(activity.getPackageName())) {
                            Intent homeDetails = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            homeDetails.setData(Uri.parse("package:".concat(homePackage)));
                            candidates.add(homeDetails);
                        }

                        // This app's own details page is always queued after any vendor or
                        // launcher screens.
                        Intent appDetails = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        appDetails.setData(Uri.parse("package:" + activity.getPackageName()));
                        candidates.add(appDetails);

                        // General settings is the last candidate, so it is reached only when every
                        // earlier start threw.
                        candidates.add(new Intent("android.settings.SETTINGS"));

                        // Try each candidate in order until one opens
                        boolean opened = false;
                        for (Object item : candidates) {
                            Intent intent = (Intent) item;
                            try {
                                // The flag is added before starting because the intents are
                                // started from this static helper as fresh tasks. Each candidate
                                // gets it at the moment it is tried.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                opened = true;
                                break;
                            } catch (Exception e) {
                                Object component = intent.getComponent();
                                if (component == null) {
                                    component = intent.getAction();
                                }
                                Log.w("MainActivity", "[openShortcutPermissionSettings] " + component + " failed: " + e);
                            }
                        }
                        // Replies with whether any candidate started. It does not say that the
                        // user changed any setting.
                        result.success(opened);
                        return;
                    }
                    case "cancelWidgetUpdate": {
                        String string = (String) call.argument("type");
                        if (string == null) {
                            result.error("INVALID", "Missing type", null);
                            return;
                        }
                        // A missing type is rejected first. Otherwise
                        // VeldaVexScheduler.cancelWidgetAlarm runs, and the reply is TRUE.
                        VeldaVexScheduler.cancelWidgetAlarm(activity, string);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    // Replies TRUE at once and does nothing more here. The refresh in the other
                    // direction is sent by handleWidgetUpdateIntent.
                    case "updateAllWidgets":
                        result.success(Boolean.TRUE);
                        return;
                    case "cancelMidnightRefresh":
                        // Counterpart of scheduleMidnightRefresh, delegating to
                        // VeldaVexScheduler.
                        VeldaVexScheduler.cancelMidnightRefresh(activity);
                        result.success(Boolean.TRUE);
                        return;
                    // Replies with one of three strings rather than a boolean: "unsupported",
                    // "requested" or "failed". An INVALID error is sent only when androidName is
                    // missing.
                    case "requestPinWidget": {
                        String androidName = (String) call.argument("androidName");
                        if (androidName == null) {
                            result.error("INVALID", "Missing androidName", null);
                            return;
                        }

                        if (Build.VERSION.SDK_INT < 26) {
                            result.success("unsupported");
                            return;
                        }

                        AppWidgetManager widgetManager = activity.getSystemService(AppWidgetManager.class);
                        if (widgetManager != null && widgetManager.isRequestPinAppWidgetSupported()) {
                            try {
                                ComponentName componentName = new ComponentName(activity, Class.forName(androidName));

                                Intent pickupIntent = new Intent();
                                // PendingIntent requires a mutability flag from API 31, and this
                                // callback is only fired as-is, so it is immutable.
                                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

                                // The request code is the low 32 bits of the current time, so each
                                // request gets a distinct PendingIntent instead of updating an
                                // earlier one.
                                PendingIntent broadcast = PendingIntent.getBroadcast(
                                    activity,
                                    (int) System.currentTimeMillis(),
                                    pickupIntent,
                                    flags
                                );

                                // Returns false when the launcher declines. It throws when the
                                // class cannot be found, which the catch turns into "failed".
                                boolean requested = widgetManager.requestPinAppWidget(componentName, null, broadcast);

                                result.success(requested ? "requested" : "failed");
                            } catch (Exception e) {
                                Log.e("MainActivity", "[requestPinWidget] failed: " + e);
                                result.success("failed");
                            }
                        } else {
                            result.success("unsupported");
                        }
                        return;
                    }
                    default:
                        break;
                }
            }
            // Reached only for unknown or null method names. Every handled case returns before
            // this line.
            result.notImplemented();
        } catch (Throwable th) {
            // sneakyThrow declares that it returns a RuntimeException, which lets the throw
            // statement compile, but it always throws the original Throwable itself.
            throw sneakyThrow(th);
        }
    }

    /**
     * Serves a simple file browser: it lists one directory level and checks or requests all-files
     * access. Failures are reported through result.d with codes "INVALID", "NOT_FOUND" or
     * "LIST_FAILED". Unknown names end at result.c.
     */
    public static void handleStorageMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "listDirectory": {
                    String path = (String) call.argument("path");
                    if (path == null) {
                        result.error("INVALID", "Missing path", null);
                        return;
                    }
                    try {
                        File directory = new File(path);
                        // A path that exists but is a regular file is treated like a missing one
                        // and reported as "NOT_FOUND".
                        if (directory.exists() && directory.isDirectory()) {
                            File[] files = directory.listFiles();
                            // listFiles returns null on an I/O error or when reading is denied. An
                            // empty array turns that into an empty reply instead of an exception.
                            if (files == null) {
                                files = new File[0];
                            }
                            ArrayList entries = new ArrayList<>(files.length);
                            for (File file : files) {
                                // Each entry is a map with path, isDirectory, name and size.
                                // Entries follow the order listFiles gives, which is not sorted.
                                entries.add(MapsKt.mapOf(
                                        new Pair("path", file.getAbsolutePath()),
                                        new Pair("isDirectory", file.isDirectory()),
                                        new Pair("name", file.getName()),
                                        new Pair("size", file.length())));
                            }
                            result.success(entries);
                            return;
                        }
                        result.error("NOT_FOUND", "Directory not found: ".concat(path), null);
                        return;
                    } catch (Exception e) {
                        // The message passed on may be null for exceptions created without one.
                        result.error("LIST_FAILED", e.getMessage(), null);
                        return;
                    }
                }
                case "hasManageStoragePermission":
                    // Before API 30 there is no all-files permission, so access is reported as
                    // granted.
                    result.success(Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager() : true);
                    return;
                case "requestManageStoragePermission":
                    // The settings screen opens only on API 30 and above, and only when access is
                    // not yet granted.
                    if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            // The general all-files screen is used when the per-app screen cannot
                            // be started.
                            Intent fallback = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(fallback);
                        }
                    }
                    // TRUE means only that the request was handled. The grant has to be checked
                    // again later with hasManageStoragePermission.
                    result.success(Boolean.TRUE);
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    /**
     * Handles alarm, notification and permission calls. Alarm cases go through scheduleAlarm and
     * cancelAlarm, so AlarmManager and the "pending_alarms" JSON stay aligned. Permission cases
     * mostly open a settings screen and reply TRUE without waiting for the user. Only
     * pickAlarmSound answers later, from onActivityResult.
     */
    public static void handleAlarmMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) throws JSONException {
        String method = call.method;
        if (method != null) {
            // Fallback notification id for the two pre-shift auto-cancel cases when the caller
            // sends none.
            int defaultNotificationId = 20999;
            switch (method) {
                case "cancelPeriodicNotificationRefresh": {
                    AlarmManager manager = (AlarmManager) activity.getSystemService("alarm");
                    Intent intent = new Intent(activity, NotificationRefreshReceiver.class);
                    intent.setAction("ir.zalbenix.app.NOTIFICATION_REFRESH");
                    // To cancel, this must build an equal PendingIntent: the same receiver, the
                    // same action and request code 8888. Extras are not compared.
                    PendingIntent broadcast = PendingIntent.getBroadcast(activity, 8888, intent, 201326592);
                    manager.cancel(broadcast);
                    // The PendingIntent is cancelled as well as the alarm, so a later getBroadcast
                    // with the same key creates a new one.
                    broadcast.cancel();
                    Log.d("NotifRefreshScheduler", "Cancelled periodic notification refresh");
                    result.success(Boolean.TRUE);
                    return;
                }
                case "requestExactAlarmPermission":
                    // Below API 31 exact alarms need no grant, so nothing opens and the reply is
                    // still TRUE.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    result.success(Boolean.TRUE);
                    return;
                case "getXiaomiPopupGuide":
                    // The three guide cases share buildXiaomiGuide, each passing its own key.
                    result.success(buildXiaomiGuide("popup"));
                    return;
                case "cancelAlarm": {
                    Integer id = (Integer) call.argument("id");
                    if (id != null) {
                        // An explicit cancel passes true for both userCanceled and syncAfter. Bulk
                        // paths pass false and do their follow-up once at the end.
                        activity.cancelAlarm(id, true, true);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    result.error("INVALID", "Missing id", null);
                    return;
                }
                case "requestOverlayPermission": {
                    // When the permission is already held the reply is TRUE at once, and no screen
                    // opens.
                    boolean canDrawOverlays = Settings.canDrawOverlays(activity);
                    Log.d("ZalbeNix.AlarmOverlay",
                            "canShow = " + canDrawOverlays + " (package=" + activity.getPackageName() + ")");
                    if (canDrawOverlays) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    // Candidates in order: the per-app overlay screen, then this app's details
                    // page as a fallback.
                    Intent[] intents = new Intent[]{
                            new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", packageUri),
                            new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri)};
                    boolean opened = false;
                    // Start failures are swallowed so the next candidate is tried. The reply
                    // reflects only whether a screen opened, not whether the grant happened.
                    for (Intent intent : (List<Intent>) ArraysKt.asList(intents)) {
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            opened = true;
                            break;
                        } catch (Exception e) {
                        }
                    }
                    result.success(opened);
                    return;
                }
                case "getAutoStartGuide": {
                    String manufacturer = Build.MANUFACTURER;
                    // The reply returns the manufacturer string in its original case. Only the
                    // matching below uses the lowercased copy.
                    String lowerManufacturer = manufacturer.toLowerCase(Locale.ROOT);

                    String steps;

                    if (StringsKt.contains(lowerManufacturer, "xiaomi", false) || StringsKt.contains(lowerManufacturer, "redmi", false)
                            || StringsKt.contains(lowerManufacturer, "poco", false)) {
                        // Branches are checked in this order and the first matching brand wins.
                        // Any other manufacturer gets the final generic text.
                        steps = "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0645\u062f\u06cc\u0631\u06cc\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0646\u0648\u0627 \u0634\u06cc\u0641\u062a > \u0634\u0631\u0648\u0639 \u062e\u0648\u062f\u06a9\u0627\u0631";
                    } else if (StringsKt.contains(lowerManufacturer, "huawei", false) || StringsKt.contains(lowerManufacturer, "honor", false)) {
                        steps = "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0646\u0648\u0627 \u0634\u06cc\u0641\u062a > \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u062e\u0648\u062f\u06a9\u0627\u0631 (\u06cc\u0627 \u0645\u062f\u06cc\u0631\u06cc\u062a \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc)";
                    } else if (StringsKt.contains(lowerManufacturer, "oppo", false) || StringsKt.contains(lowerManufacturer, "realme", false)
                            || StringsKt.contains(lowerManufacturer, "oneplus", false)) {
                        steps = "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0645\u062f\u06cc\u0631\u06cc\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0646\u0648\u0627 \u0634\u06cc\u0641\u062a > \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u062e\u0648\u062f\u06a9\u0627\u0631";
                    } else if (StringsKt.contains(lowerManufacturer, "vivo", false) || StringsKt.contains(lowerManufacturer, "iqoo", false)) {
                        steps = "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0646\u0648\u0627 \u0634\u06cc\u0641\u062a > \u0645\u062c\u0648\u0632\u0647\u0627 > \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u062e\u0648\u062f\u06a9\u0627\u0631";
                    } else if (StringsKt.contains(lowerManufacturer, "samsung", false)) {
                        steps = "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0645\u0631\u0627\u0642\u0628\u062a \u0627\u0632 \u062f\u0633\u062a\u06af\u0627\u0647 > \u0628\u0627\u062a\u0631\u06cc > \u0645\u062d\u062f\u0648\u062f\u06cc\u062a\u200c\u0647\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 > \u0646\u0648\u0627 \u0634\u06cc\u0641\u062a";
                    } else {
                        steps = "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0646\u0648\u0627 \u0634\u06cc\u0641\u062a > \u0634\u0631\u0648\u0639 \u062e\u0648\u062f\u06a9\u0627\u0631 / \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647";
                    }

                    // Replies with a two-entry map of "manufacturer" and "steps".
                    result.success(MapsKt.hashMapOf(
                            new Pair("manufacturer", manufacturer),
                            new Pair("steps", steps)
                    ));
                    return;
                }
                case "saveAlarmSettings": {
                    // Each key is written only when its value came in the call, so a partial save
                    // keeps earlier values for the keys that were left out.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("alarm_settings", 0).edit();
                    Integer snoozeDuration = (Integer) call.argument("snooze_duration");
                    if (snoozeDuration != null) {
                        editor.putInt("snooze_duration", snoozeDuration.intValue());
                    }
                    Integer autoStopMinutes = (Integer) call.argument("auto_stop_minutes");
                    if (autoStopMinutes != null) {
                        editor.putInt("auto_stop_minutes", autoStopMinutes.intValue());
                    }
                    // Always stored as false whatever the caller sends, so getAlarmSettings
                    // reports vibration as off after any save.
                    editor.putBoolean("vibration_enabled", false);
                    String soundUri = (String) call.argument("alarm_sound_uri");
                    if (soundUri != null) {
                        editor.putString("alarm_sound_uri", soundUri);
                    }
                    String soundName = (String) call.argument("alarm_sound_name");
                    if (soundName != null) {
                        editor.putString("alarm_sound_name", soundName);
                    }
                    // apply writes asynchronously, and the TRUE reply does not wait for the write
                    // to reach disk.
                    editor.apply();
                    result.success(Boolean.TRUE);
                    return;
                }
                case "schedulePeriodicNotificationRefresh":
                    CurrentNextShiftNotification.scheduleNotificationRefresh(activity);
                    result.success(Boolean.TRUE);
                    return;
                case "getCanceledAlarmIds": {
                    // An absent key reads as "", so a first run goes through the split loop rather
                    // than the else branch.
                    String stored = activity.getSharedPreferences("alarm_recovery", 0)
                            .getString("canceled_alarm_ids", "");
                    Object ids;
                    if (stored != null) {
                        ArrayList list = new ArrayList<>();
                        // Splits on commas. Each part goes through StringsKt.trim and StringsKt.toIntOrNull, and parts
                        // for which StringsKt.toIntOrNull gives null are left out of the reply.
                        for (String part : (Iterable<String>) StringsKt.split(stored, new String[]{","}, false, 0)) {
                            Integer id = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) part).toString());
                            if (id != null) {
                                list.add(id);
                            }
                        }
                        ids = list;
                    } else {
                        ids = EmptyList.INSTANCE;
                    }
                    result.success(ids);
                    return;
                }
                case "isXiaomiDevice": {
                    String lowerManufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
                    result.success(
                            StringsKt.contains(lowerManufacturer, "xiaomi", false) ||
                                    StringsKt.contains(lowerManufacturer, "redmi", false) ||
                                    StringsKt.contains(lowerManufacturer, "poco", false)
                    );
                    return;
                }
                case "stopAlarmService": {
                    Intent intent = new Intent(activity, AlarmForegroundService.class);
                    intent.setAction("ir.zalbenix.app.ACTION_STOP_ALARM");
                    // Asks AlarmForegroundService to stop by action, using the same startService
                    // path that cancelAlarm uses for its prepare-stop action.
                    activity.startService(intent);
                    result.success(Boolean.TRUE);
                    return;
                }
                case "requestFullScreenIntentPermission":
                    try {
                        int sdkInt = Build.VERSION.SDK_INT;
                        // API 34 and up open the dedicated full-screen-intent page. API 29 to 33
                        // open the app's notification settings. Older versions open nothing.
                        if (sdkInt >= 34) {
                            Intent intent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (sdkInt >= 29) {
                            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                    // Replies TRUE even when the start threw and was swallowed above.
                    result.success(Boolean.TRUE);
                    return;
                case "cancelAllAlarms": {
                    SharedPreferences prefs = activity.getSharedPreferences("alarm_recovery", 0);
                    // Each stored id is cancelled with both flags false, so the reminder refresh
                    // and AlarmClockSync.sync run once below rather than once per alarm.
                    String stored = prefs.getString("pending_alarms", "[]");
                    try {
                        JSONArray array = new JSONArray(stored == null ? "[]" : stored);
                        int length = array.length();
                        for (int index = 0; index < length; index++) {
                            // An entry without an integer "id" throws and ends the loop, leaving
                            // the remaining entries uncancelled.
                            activity.cancelAlarm(array.getJSONObject(index).getInt("id"), false, false);
                        }
                    } catch (Exception e) {
                    }
                    // The key is removed after the loop whatever happened during parsing. This
                    // also discards the rewrites cancelAlarm made along the way.
                    prefs.edit().remove("pending_alarms").apply();
                    // Called once with -1 after all alarms are gone, the same way as after a bulk
                    // reschedule.
                    VeldaVexScheduler.postReminderForNearestAlarm(activity, -1);
                    AlarmClockSync.sync(activity);
                    result.success(Boolean.TRUE);
                    return;
                }
                case "getFiredAlarmIds": {
                    String stored = activity.getSharedPreferences("alarm_recovery", 0)
                            .getString("fired_alarm_ids", "");
                    Object ids;
                    if (stored != null) {
                        ArrayList list = new ArrayList<>();
                        for (String part : (Iterable<String>) StringsKt.split(stored, new String[]{","}, false, 0)) {
                            Integer id = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) part).toString());
                            if (id != null) {
                                list.add(id);
                            }
                        }
                        ids = list;
                    } else {
                        ids = EmptyList.INSTANCE;
                    }
                    result.success(ids);
                    return;
                }
                case "schedulePreShiftAlertAutoCancel": {
                    Integer notificationIdArg = (Integer) call.argument("notificationId");
                    // A missing notificationId falls back to 20999, which gives request code 20999
                    // + 3000000 = 3020999 below.
                    int notificationId = notificationIdArg != null ? notificationIdArg.intValue() : defaultNotificationId;
                    Long cancelAt = (Long) call.argument("cancelAtMillis");
                    if (cancelAt != null) {
                        long cancelAtMillis = cancelAt;
                        // A time that is already due cancels the alert at once instead of setting
                        // an alarm that would fire right away.
                        if (cancelAtMillis <= System.currentTimeMillis()) {
                            VeldaVexScheduler.cancelNotification(activity, notificationId);
                        } else {
                            Intent intent = new Intent(activity, AlarmBroadcastReceiver.class);
                            intent.setAction("ir.zalbenix.app.CANCEL_PRE_SHIFT_ALERT");
                            intent.putExtra("notification_id", notificationId);
                            // The offset keeps these request codes apart from the alarm ids that
                            // scheduleAlarm uses as request codes for its own broadcasts.
                            // cancelPreShiftAlertAutoCancel must use the same offset.
                            PendingIntent broadcast = PendingIntent.getBroadcast(activity, notificationId + 3000000,
                                    intent, 201326592);
                            AlarmManager manager = (AlarmManager) activity.getSystemService("alarm");
                            // From API 31 exact alarms need a grant, so without it this falls back
                            // to an inexact alarm that is still allowed while idle.
                            if (Build.VERSION.SDK_INT >= 31) {
                                if (manager.canScheduleExactAlarms()) {
                                    manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cancelAtMillis, broadcast);
                                } else {
                                    manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cancelAtMillis, broadcast);
                                }
                            } else {
                                // Before API 31 exact scheduling needs no check.
                                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cancelAtMillis, broadcast);
                            }
                        }
                        // TRUE is sent on both branches, whether the alert was cancelled at once
                        // or scheduled.
                        result.success(Boolean.TRUE);
                        return;
                    }
                    result.error("INVALID", "Missing cancelAtMillis", null);
                    return;
                }
                case "canUseFullScreenIntent": {
                    boolean allowed;
                    if (Build.VERSION.SDK_INT >= 34) {
                        NotificationManager notificationManager =
                                (NotificationManager) activity.getSystemService("notification");
                        AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService("appops");
                        // On API 34 and up both checks must pass: the app-op check for
                        // "android:use_full_screen_intent" must return 0, and NotificationManager
                        // must allow it.
                        allowed = appOpsManager.checkOpNoThrow("android:use_full_screen_intent",
                                android.os.Process.myUid(), activity.getPackageName()) == 0
                                && notificationManager.canUseFullScreenIntent();
                    } else {
                        // Lower API levels have no such restriction, so the answer is always true
                        // there.
                        allowed = true;
                    }
                    result.success(allowed);
                    return;
                }
                case "clearFiredAlarmIds":
                    // Removes the whole key, so the next getFiredAlarmIds reads the "" default and
                    // replies with an empty list.
                    activity.getSharedPreferences("alarm_recovery", 0).edit().remove("fired_alarm_ids").apply();
                    result.success(Boolean.TRUE);
                    return;
                case "clearCanceledAlarmIds":
                    activity.getSharedPreferences("alarm_recovery", 0).edit().remove("canceled_alarm_ids").apply();
                    result.success(Boolean.TRUE);
                    return;
                case "getAlarmSettings": {
                    SharedPreferences prefs = activity.getSharedPreferences("alarm_settings", 0);
                    // Defaults when nothing has been saved: 10 for snooze_duration, 5 for
                    // auto_stop_minutes, and false for vibration.
                    Pair snoozePair = new Pair("snooze_duration", prefs.getInt("snooze_duration", 10));
                    Pair autoStopPair = new Pair("auto_stop_minutes", prefs.getInt("auto_stop_minutes", 5));
                    Pair vibrationPair = new Pair("vibration_enabled", prefs.getBoolean("vibration_enabled", false));
                    String soundUri = prefs.getString("alarm_sound_uri", "");
                    Pair soundUriPair = new Pair("alarm_sound_uri", soundUri == null ? "" : soundUri);
                    // A stored null and a missing key both come back as the same fixed default
                    // name. onActivityResult sends that literal too when the system default sound
                    // is picked.
                    String soundName = prefs.getString("alarm_sound_name",
                            "\u0635\u062f\u0627\u06cc \u067e\u06cc\u0634\u200c\u0641\u0631\u0636 \u0633\u06cc\u0633\u062a\u0645");
                    if (soundName == null) {
                        soundName = "\u0635\u062f\u0627\u06cc \u067e\u06cc\u0634\u200c\u0641\u0631\u0636 \u0633\u06cc\u0633\u062a\u0645";
                    }
                    result.success(MapsKt.mapOf(snoozePair, autoStopPair, vibrationPair, soundUriPair,
                            new Pair("alarm_sound_name", soundName)));
                    return;
                }
                case "snoozeAlarm": {
                    Integer idArg = (Integer) call.argument("id");
                    if (idArg != null) {
                        int id = idArg;
                        Integer snoozeMinutesArg = (Integer) call.argument("snoozeMinutes");
                        // The snooze length defaults to 10 minutes when the caller sends none.
                        int snoozeMinutes = snoozeMinutesArg != null ? snoozeMinutesArg.intValue() : 10;
                        String title = (String) call.argument("title");
                        if (title == null) {
                            title = "";
                        }
                        String description = (String) call.argument("description");
                        if (description == null) {
                            description = "";
                        }
                        String shiftName = (String) call.argument("shiftName");
                        if (shiftName == null) {
                            shiftName = "";
                        }
                        String type = (String) call.argument("type");
                        if (type == null) {
                            type = "day";
                        }
                        Boolean recurringArg = (Boolean) call.argument("isRecurring");
                        boolean isRecurring = recurringArg != null ? recurringArg.booleanValue() : false;
                        // 60 is multiplied in int before the 1000L widens the product, so with 10
                        // minutes and now = 1,000,000 the result is 10 * 60 * 1000 + 1,000,000 =
                        // 1,600,000 ms.
                        long snoozedUntil = snoozeMinutes * 60 * 1000L + System.currentTimeMillis();
                        // 768 is 0x300, which sets both the 0x100 and 0x200 bits that
                        // scheduleAlarm tests. That call also rewrites the alarm's entry in
                        // "pending_alarms".
                        scheduleAlarm(activity, id, snoozedUntil, title, description, shiftName, type, isRecurring, 768);
                        SharedPreferences prefs = activity.getSharedPreferences("alarm_recovery", 0);
                        String stored = prefs.getString("pending_alarms", "[]");
                        JSONArray array;
                        try {
                            array = new JSONArray(stored == null ? "[]" : stored);
                        } catch (Exception e) {
                            array = new JSONArray();
                        }
                        // Must run after scheduleAlarm. That call removes the old entry and
                        // appends a fresh one without snooze data, and this loop adds
                        // snoozedUntilMillis back to the new entry.
                        int length = array.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject alarmObj = array.getJSONObject(index);
                            if (alarmObj.optInt("id") == id) {
                                alarmObj.put("triggerAtMillis", snoozedUntil);
                                alarmObj.put("snoozedUntilMillis", snoozedUntil);
                                // Saved only when a matching id is found. Both fields get the same
                                // time, which is what lets getSnoozedAlarms and scheduleAlarm's
                                // keepSnooze check recognise it.
                                prefs.edit().putString("pending_alarms", array.toString()).apply();
                                break;
                            }
                        }
                        // Runs after the stored list is updated, so VeldaVexScheduler sees the
                        // snoozed state.
                        VeldaVexScheduler.notifyAlarmSnoozed(snoozedUntil, id);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    result.error("INVALID", "Missing id", null);
                    return;
                }
                case "cancelPreShiftAlertAutoCancel": {
                    Integer notificationIdArg = (Integer) call.argument("notificationId");
                    int notificationId = notificationIdArg != null ? notificationIdArg.intValue() : defaultNotificationId;
                    AlarmManager manager = (AlarmManager) activity.getSystemService("alarm");
                    Intent intent = new Intent(activity, AlarmBroadcastReceiver.class);
                    intent.setAction("ir.zalbenix.app.CANCEL_PRE_SHIFT_ALERT");
                    // This intent has no extras. It still matches the one built in
                    // schedulePreShiftAlertAutoCancel, because PendingIntent matching ignores
                    // extras and compares action, component and request code.
                    PendingIntent broadcast = PendingIntent.getBroadcast(activity, notificationId + 3000000, intent,
                            201326592);
                    manager.cancel(broadcast);
                    broadcast.cancel();
                    result.success(Boolean.TRUE);
                    return;
                }
                case "requestIgnoreBatteryOptimizations": {
                    Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    result.success(Boolean.TRUE);
                    return;
                }
                case "pickAlarmSound": {
                    // No reply is sent here. The result is stored and answered in
                    // onActivityResult.
                    activity.pendingSoundResult = result;
                    Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                    intent.putExtra("android.intent.extra.ringtone.TYPE", 4);
                    intent.putExtra("android.intent.extra.ringtone.TITLE",
                            "\u0635\u062f\u0627\u06cc \u0622\u0644\u0627\u0631\u0645 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
                    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
                    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
                    // Pre-selects the last saved sound in the picker. Nothing is pre-selected when
                    // no sound has been saved.
                    String existing = activity.getSharedPreferences("alarm_settings", 0)
                            .getString("alarm_sound_uri", null);
                    if (existing != null) {
                        intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", Uri.parse(existing));
                    }
                    // Returns without replying. The request code links the system's answer back to
                    // onActivityResult.
                    activity.startActivityForResult(intent, activity.ringtonePickerRequestCode);
                    return;
                }
                case "hasAutoStartSettings":
                    // Uses the same resolution as openAutoStartSettings, so a true answer means a
                    // vendor screen currently resolves on this device.
                    result.success(activity.getAutoStartIntent() != null);
                    return;
                case "openAutoStartSettings": {
                    Intent autoStartIntent = activity.getAutoStartIntent();
                    boolean opened = false;
                    if (autoStartIntent != null) {
                        try {
                            activity.startActivity(autoStartIntent);
                            opened = true;
                        } catch (Exception e) {
                        }
                    }
                    // When no vendor screen resolved, or it resolved but failed to start, this
                    // app's details page is tried instead.
                    if (!opened) {
                        try {
                            Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            details.setData(Uri.parse("package:" + activity.getPackageName()));
                            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(details);
                            opened = true;
                        } catch (Exception e) {
                        }
                    }
                    result.success(opened);
                    return;
                }
                case "canScheduleExactAlarms": {
                    boolean canSchedule;
                    if (Build.VERSION.SDK_INT >= 31) {
                        // Before API 31 exact alarms need no grant, so the answer is always true
                        // there.
                        canSchedule = ((AlarmManager) activity.getSystemService("alarm")).canScheduleExactAlarms();
                    } else {
                        canSchedule = true;
                    }
                    result.success(canSchedule);
                    return;
                }
                case "rescheduleAllAlarms": {
                    String alarmsJson = (String) call.argument("alarmsJson");
                    if (alarmsJson == null) {
                        alarmsJson = "[]";
                    }
                    SharedPreferences prefs = activity.getSharedPreferences("alarm_recovery", 0);
                    // Ids from the stored list before it is replaced. A parse failure leaves the
                    // set empty, so nothing is cancelled as removed.
                    Set previousIds = new LinkedHashSet<>();
                    try {
                        String stored = prefs.getString("pending_alarms", "[]");
                        JSONArray previous = new JSONArray(stored != null ? stored : "[]");
                        int length = previous.length();
                        for (int index = 0; index < length; index++) {
                            previousIds.add(previous.getJSONObject(index).getInt("id"));
                        }
                    } catch (Exception e) {
                    }
                    // The incoming JSON is saved as-is before any cancelling or scheduling. If it
                    // does not parse, later reads of "pending_alarms" fall back to an empty array.
                    prefs.edit().putString("pending_alarms", alarmsJson).apply();
                    LinkedHashSet newIds = new LinkedHashSet<>();
                    try {
                        // A parse failure here leaves newIds empty, which makes every previously
                        // stored id count as removed.
                        JSONArray array = new JSONArray(alarmsJson);
                        int length = array.length();
                        for (int index = 0; index < length; index++) {
                            newIds.add(array.getJSONObject(index).getInt("id"));
                        }
                    } catch (Exception e) {
                    }
                    // Alarms that are no longer in the list get cancelled
                    for (Number removedId : (Set<Number>) SetsKt.minus(previousIds, newIds)) {
                        // For example, with stored ids 1, 2, 3 and incoming ids 2, 4, only 1 and 3
                        // are cancelled. cancelAlarm then filters the already replaced list, where
                        // those ids are absent.
                        activity.cancelAlarm(removedId.intValue(), false, false);
                    }
                    try {
                        // Parsed a third time so that scheduling can use every field. Entries at
                        // or before now stay in the saved list but get no alarm.
                        JSONArray array = new JSONArray(alarmsJson);
                        int length = array.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject alarmObj = array.getJSONObject(index);
                            long triggerAtMillis = alarmObj.getLong("triggerAtMillis");
                            if (triggerAtMillis > System.currentTimeMillis()) {
                                boolean isRecurring = alarmObj.optBoolean("isRecurring", false);
                                int id = alarmObj.getInt("id");
                                String title = alarmObj.optString("title", "");
                                String description = alarmObj.optString("description", "");
                                String shiftName = alarmObj.optString("shiftName", "");
                                String type = alarmObj.optString("type", "day");
                                // 64 sets neither the 0x100 nor the 0x200 bit, so per-alarm
                                // reminder refreshes and AlarmClockSync.sync are skipped. They run once after
                                // the loop instead.
                                scheduleAlarm(activity, id, triggerAtMillis, title, description, shiftName, type,
                                        isRecurring, 64);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // One nearest-reminder refresh and one AlarmClockSync.sync for the whole batch.
                    VeldaVexScheduler.postReminderForNearestAlarm(activity, -1);
                    AlarmClockSync.sync(activity);
                    result.success(Boolean.TRUE);
                    return;
                }
                case "scheduleAlarm": {
                    Integer idArg = (Integer) call.argument("id");
                    if (idArg != null) {
                        int id = idArg;
                        Long triggerAt = (Long) call.argument("triggerAtMillis");
                        if (triggerAt != null) {
                            long triggerAtMillis = triggerAt;
                            String title = (String) call.argument("title");
                            if (title == null) {
                                title = "";
                            }
                            String description = (String) call.argument("description");
                            if (description == null) {
                                description = "";
                            }
                            String shiftName = (String) call.argument("shiftName");
                            if (shiftName == null) {
                                shiftName = "";
                            }
                            String type = (String) call.argument("type");
                            if (type == null) {
                                type = "day";
                            }
                            Boolean recurringArg = (Boolean) call.argument("isRecurring");
                            // 832 is 0x340, which sets both bits that scheduleAlarm tests. The
                            // 0x40 bit is not read there.
                            scheduleAlarm(activity, id, triggerAtMillis, title, description, shiftName, type,
                                    recurringArg != null ? recurringArg.booleanValue() : false, 832);
                            result.success(Boolean.TRUE);
                            return;
                        }
                        result.error("INVALID", "Missing triggerAtMillis", null);
                        return;
                    }
                    result.error("INVALID", "Missing id", null);
                    return;
                }
                case "getXiaomiLockScreenGuide":
                    result.success(buildXiaomiGuide("lockscreen"));
                    return;
                case "getSnoozedAlarms": {
                    String stored = activity.getSharedPreferences("alarm_recovery", 0)
                            .getString("pending_alarms", "[]");
                    JSONArray array;
                    try {
                        array = new JSONArray(stored != null ? stored : "[]");
                    } catch (Exception e) {
                        array = new JSONArray();
                    }
                    // The time is read once, so every entry is judged against the same instant.
                    long now = System.currentTimeMillis();
                    Map snoozed = new LinkedHashMap<>();
                    int length = array.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject alarmObj = array.getJSONObject(index);
                        int id = alarmObj.optInt("id", -1);
                        long snoozedUntil = alarmObj.optLong("snoozedUntilMillis", -1L);
                        long triggerAtMillis = alarmObj.optLong("triggerAtMillis", -1L);
                        // An entry counts only when its id is positive and both its snooze time
                        // and its trigger are still ahead. For example, with now = 1000,
                        // snoozedUntil = 5000 and trigger = 5000 are included, while trigger = 900
                        // is not.
                        if (id > 0 && snoozedUntil > now && triggerAtMillis > now) {
                            snoozed.put(String.valueOf(id), snoozedUntil);
                        }
                    }
                    // Map keys are ids as strings and values are snooze times. The LinkedHashMap
                    // keeps the stored list's order.
                    result.success(snoozed);
                    return;
                }
                case "getXiaomiAutoStartGuide":
                    result.success(buildXiaomiGuide("autostart"));
                    return;
                case "isIgnoringBatteryOptimizations":
                    // Checks for this package only. Together with
                    // requestIgnoreBatteryOptimizations, it lets the caller see whether the
                    // request worked.
                    result.success(((PowerManager) activity.getSystemService("power"))
                            .isIgnoringBatteryOptimizations(activity.getPackageName()));
                    return;
                case "hasOverlayPermission": {
                    boolean canDrawOverlays = Settings.canDrawOverlays(activity);
                    Log.d("ZalbeNix.AlarmOverlay",
                            "canShow = " + canDrawOverlays + " (package=" + activity.getPackageName() + ")");
                    result.success(canDrawOverlays);
                    return;
                }
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    /**
     * Returns a three-entry map of title, description and steps for the keys "lockscreen",
     * "autostart" and "popup", and an empty HashMap for any other key.
     */
    public static HashMap buildXiaomiGuide(String key) {
        int hashCode = key.hashCode();

        // The hash codes only narrow the choice. Each branch still calls equals, so a different
        // string with the same hash falls through to the empty map.
        if (hashCode != 106852524) {
            if (hashCode != 1679760403) {
                if (hashCode == 1792850263 && key.equals("lockscreen")) {
                    return MapsKt.hashMapOf(
                        new Pair("title", "\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0627\u0639\u0644\u0627\u0646 \u0635\u0641\u062d\u0647 \u0642\u0641\u0644"),
                        new Pair("description", "\u0628\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634 \u0622\u0644\u0627\u0631\u0645 \u0631\u0648\u06cc \u0635\u0641\u062d\u0647 \u0642\u0641\u0644\u060c \u0627\u0639\u0644\u0627\u0646 \u0635\u0641\u062d\u0647 \u0642\u0641\u0644 \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f."),
                        new Pair("steps", "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0645\u062f\u06cc\u0631\u06cc\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 > \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 > \u0627\u0639\u0644\u0627\u0646 \u0635\u0641\u062d\u0647 \u0642\u0641\u0644")
                    );
                }
            } else if (key.equals("autostart")) {
                return MapsKt.hashMapOf(
                    new Pair("title", "\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0634\u0631\u0648\u0639 \u062e\u0648\u062f\u06a9\u0627\u0631"),
                    new Pair("description", "\u0628\u0631\u0627\u06cc \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u0627\u0632 \u0627\u062c\u0631\u0627\u06cc \u0622\u0644\u0627\u0631\u0645 \u062f\u0631 \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647\u060c \u0644\u0637\u0641\u0627\u064b \u0634\u0631\u0648\u0639 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f."),
                    new Pair("steps", "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0645\u062f\u06cc\u0631\u06cc\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 > \u0634\u0631\u0648\u0639 \u062e\u0648\u062f\u06a9\u0627\u0631")
                );
            }
        } else if (key.equals("popup")) {
            return MapsKt.hashMapOf(
                new Pair("title", "\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0627\u0639\u0644\u0627\u0646 \u067e\u0627\u067e\u200c\u0622\u067e"),
                new Pair("description", "\u0628\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634 \u0622\u0644\u0627\u0631\u0645 \u0631\u0648\u06cc \u0635\u0641\u062d\u0647 \u0642\u0641\u0644\u060c \u0627\u0639\u0644\u0627\u0646 \u067e\u0627\u067e\u200c\u0622\u067e \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f."),
                new Pair("steps", "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a > \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0645\u062f\u06cc\u0631\u06cc\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627 > \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 > \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 > \u0627\u0639\u0644\u0627\u0646 \u067e\u0627\u067e\u200c\u0622\u067e")
            );
        }

        // Reached for unknown keys, including hash matches whose equals check failed.
        return new HashMap<>();
    }

    /**
     * Schedules the alarm broadcast and stores it in "pending_alarms".
     * Flag 0x100 refreshes the nearest-alarm reminder afterwards, flag 0x200 runs the follow-up sync.
     */
    public static void scheduleAlarm(MainActivity activity, int id, long triggerAtMillis, String title,
            String description, String shiftName, String type, boolean isRecurring, int flags) throws JSONException {
        // Only these two bits are read. Any other bits in flags, such as 0x40, make no difference.
        boolean refreshReminder = (flags & 0x100) != 0;
        boolean syncAfter = (flags & 0x200) != 0;
        AlarmManager manager = (AlarmManager) activity.getSystemService("alarm");
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class);
        intent.setAction("ir.zalbenix.app.ALARM_FIRE");
        intent.putExtra("alarm_id", id);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("shift_name", shiftName);
        intent.putExtra("type", type);
        intent.putExtra("is_recurring", isRecurring);
        intent.putExtra("trigger_at_millis", triggerAtMillis);
        // The alarm id is the request code, so scheduling the same id again updates the existing
        // broadcast rather than adding a second one, and cancelAlarm can rebuild it from the id
        // alone.
        PendingIntent broadcast = PendingIntent.getBroadcast(activity, id, intent, 201326592);
        // Exact timing is used when allowed. Otherwise the alarm is inexact but still fires while
        // the device is idle.
        if (Build.VERSION.SDK_INT >= 31) {
            if (manager.canScheduleExactAlarms()) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast);
            } else {
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast);
            }
        } else {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast);
        }
        // The scheduled alarm is also stored in "pending_alarms" so the cancel, snooze and
        // reschedule cases can find it later. An unreadable list is replaced by an empty one,
        // which drops whatever it held.
        SharedPreferences prefs = activity.getSharedPreferences("alarm_recovery", 0);
        String stored = prefs.getString("pending_alarms", "[]");
        JSONArray array;
        try {
            array = new JSONArray(stored != null ? stored : "[]");
        } catch (Exception e) {
            array = new JSONArray();
        }
        // Drop the previous entry of this alarm, remembering its snooze time
        long previousSnoozedUntil = -1L;
        int length = array.length();
        for (int index = 0; index < length; index++) {
            JSONObject alarmObj = array.getJSONObject(index);
            if (alarmObj.optInt("id", -1) == id) {
                previousSnoozedUntil = alarmObj.optLong("snoozedUntilMillis", -1L);
                // Only the first entry with this id is removed. The new entry is appended at the
                // end, so rescheduling moves an alarm to the end of the list.
                array.remove(index);
                break;
            }
        }
        // The snooze time is kept only when the old entry was snoozed to exactly the new trigger.
        // Example: snoozedUntil 5000 rescheduled at 5000 keeps it, while a new trigger of 6000
        // drops it.
        boolean keepSnooze = previousSnoozedUntil > 0L && previousSnoozedUntil == triggerAtMillis;
        JSONObject entry = new JSONObject();
        entry.put("id", id);
        entry.put("triggerAtMillis", triggerAtMillis);
        entry.put("title", title);
        entry.put("description", description);
        entry.put("shiftName", shiftName);
        entry.put("type", type);
        entry.put("isRecurring", isRecurring);
        if (keepSnooze) {
            entry.put("snoozedUntilMillis", previousSnoozedUntil);
        }
        // Replaces the whole stored string, so writers that each read, change and write this key
        // can overwrite one another's changes when they run close together.
        array.put(entry);
        prefs.edit().putString("pending_alarms", array.toString()).apply();
        // Alarms of type "test" get no reminder, no backup and no nearest-reminder refresh, but
        // the 0x200 bit still applies to them.
        if (!type.equals("test")) {
            VeldaVexScheduler.schedulePreAlarmReminder(activity, id, triggerAtMillis, title);
        }
        if (!type.equals("test")) {
            VeldaVexScheduler.scheduleAlarmPrepare(activity, id, triggerAtMillis, title, description, shiftName,
                    type, isRecurring);
        }
        // Bit 0x100 refreshes the nearest-reminder notification with -1, unless the type is
        // "test".
        if (refreshReminder && !type.equals("test")) {
            VeldaVexScheduler.postReminderForNearestAlarm(activity, -1);
        }
        // Runs last, after the stored list has been written.
        if (syncAfter) {
            AlarmClockSync.sync(activity);
        }
    }

    /**
     * Answers the result stored by pickAlarmSound: a uri and name map on success, a map with an
     * empty uri for the system default, or b(null) when the picker was cancelled. Other request
     * codes go to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.ringtonePickerRequestCode) {
            // Only result code -1 with non-null data reaches the picked-URI branch. Everything
            // else is treated as a cancel.
            if (resultCode == -1 && data != null) {
                Uri pickedUri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                if (pickedUri != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
                    String title;
                    // The name falls back to a fixed literal when the ringtone cannot be loaded or
                    // has no title.
                    if (ringtone == null || (title = ringtone.getTitle(this)) == null) {
                        title = "\u0635\u062f\u0627\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647";
                    }
                    MethodChannel.Result pending = this.pendingSoundResult;
                    if (pending != null) {
                        pending.success(MapsKt.mapOf(new Pair("uri", pickedUri.toString()), new Pair("name", title)));
                    }
                } else {
                    // A null picked URI means the default entry was chosen. It is reported as an
                    // empty uri with the same default name that getAlarmSettings uses.
                    MethodChannel.Result pending = this.pendingSoundResult;
                    if (pending != null) {
                        pending.success(MapsKt.mapOf(new Pair("uri", ""),
                                new Pair("name",
                                "\u0635\u062f\u0627\u06cc \u067e\u06cc\u0634\u200c\u0641\u0631\u0636 \u0633\u06cc\u0633\u062a\u0645")));
                    }
                }
            } else {
                MethodChannel.Result pending = this.pendingSoundResult;
                if (pending != null) {
                    // A cancel is sent as b(null) so the waiting caller still gets an answer.
                    pending.success(null);
                }
            }
            // Cleared on every path, so a late or repeated result with this code finds nothing to
            // answer.
            this.pendingSoundResult = null;
            return;
        }
        // Other request codes are left for the superclass to handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        GeneratedPluginRegistrant.registerWith(engine);
        this.attachedEngine = engine;
        EngineCache.mainEngine = engine;
        FlutterEngineCache.getInstance().put("main_engine", engine);
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        String[] names = {widgetChannel, alarmChannel, filePickerChannel, connectivityDetectorChannel, marketDetectorChannel, diagnosticsChannel};
        for (int kind = 0; kind < names.length; kind++) {
            new MethodChannel(messenger, names[kind]).setMethodCallHandler(new DiagnosticsCallHandler(this, kind));
        }
        String[] notificationNames = {"ir.zalbenix.app/week_bitmap_notification", "ir.zalbenix.app/week_native_notification", "ir.zalbenix.app/current_next_shift_notification"};
        for (int kind = 1; kind <= notificationNames.length; kind++) {
            new MethodChannel(messenger, notificationNames[kind - 1]).setMethodCallHandler(new NotificationMethodHandler(getApplicationContext(), kind));
        }
        this.connectivityBinding = new ConnectivityBinding(this, new MethodChannel(messenger, connectivityDetectorChannel));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate so the intent that launched the activity is checked for
        // widget-update extras.
        handleWidgetUpdateIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        // The callback is unregistered in its own try, so a failure here does not stop the engine
        // cleanup that follows.
        ConnectivityBinding binding = this.connectivityBinding;
        if (binding != null) {
            try {
                ((ConnectivityManager) binding.connectivityManager)
                        .unregisterNetworkCallback((ConnectivityCallback) binding.networkCallback);
            } catch (Exception e) {
            }
        }
        this.connectivityBinding = null;
        FlutterEngine engine = this.attachedEngine;
        if (engine != null) {
            try {
                // The engine cleanup is done only when k() is true, and any Throwable from it is
                // logged instead of ending onDestroy early.
                if (shouldDestroyEngineWithHost()) {
                    // Compared by identity, so a different engine that has since been stored in
                    // this slot is left in place.
                    if (EngineCache.mainEngine == engine) {
                        EngineCache.mainEngine = null;
                    }
                    // The same identity check applies to the "main_engine" entry reached through
                    // p.c(), which is cleared only when it still holds this activity's engine.
                    if (FlutterEngineCache.getInstance().get("main_engine") == engine) {
                        FlutterEngineCache.getInstance().put("main_engine", null);
                        Log.d("FlutterEngineManager", "[onMainEngineDestroyed] dropped destroyed engine from cache");
                    }
                }
            } catch (Throwable e) {
                Log.w("MainActivity", "onDestroy: could not drop engine from cache: " + e);
            }
        }
        // Cleared even when the cleanup threw, so this activity holds no engine reference after
        // onDestroy.
        this.attachedEngine = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, not the one that first
        // launched the activity.
        setIntent(intent);
        handleWidgetUpdateIntent(intent);
    }

    /**
     * Undoes scheduleAlarm: it cancels the broadcast, cancels the reminder and backup, removes the
     * id from "pending_alarms", and asks the foreground service to prepare to stop. userCanceled
     * is passed on to VeldaVexScheduler.cancelAlarmReminder.
     */
    public final void cancelAlarm(int id, boolean userCanceled, boolean syncAfter) throws JSONException {
        AlarmManager manager = (AlarmManager) getSystemService("alarm");
        Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
        intent.setAction("ir.zalbenix.app.ALARM_FIRE");
        // Rebuilt without extras. It still matches the scheduled broadcast, because matching
        // compares action, component and request code (the id), not extras.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, id, intent, 201326592);
        manager.cancel(broadcast);
        broadcast.cancel();
        // These run before the stored list is rewritten and do not depend on it.
        VeldaVexScheduler.cancelPreAlarmReminder(this, id, userCanceled);
        VeldaVexScheduler.cancelAlarmPrepare(this, id);
        SharedPreferences prefs = getSharedPreferences("alarm_recovery", 0);
        String stored = prefs.getString("pending_alarms", "[]");
        JSONArray array;
        try {
            array = new JSONArray(stored != null ? stored : "[]");
        } catch (Exception e) {
            array = new JSONArray();
        }
        // All entries with this id are dropped, not only the first. optInt gives 0 for entries
        // without an id, so cancelling id 0 also drops those.
        JSONArray remaining = new JSONArray();
        int length = array.length();
        for (int index = 0; index < length; index++) {
            // Any entry that is not an object makes getJSONObject throw, and the exception leaves
            // this method.
            if (array.getJSONObject(index).optInt("id") != id) {
                remaining.put(array.getJSONObject(index));
            }
        }
        prefs.edit().putString("pending_alarms", remaining.toString()).apply();
        try {
            // A failure to start the service is swallowed, so the following steps and the caller's
            // reply still go ahead.
            Intent serviceIntent = new Intent(this, AlarmForegroundService.class);
            serviceIntent.setAction("ir.zalbenix.app.ACTION_PREPARE_ALARM_STOP");
            startService(serviceIntent);
        } catch (Exception e) {
        }
        // Only the explicit single cancel passes true. The bulk paths call AlarmClockSync.sync once themselves.
        if (syncAfter) {
            AlarmClockSync.sync(this);
        }
    }

    /**
     * When the intent carries update_widgets=true, it invokes "updateAllWidgets" on widgetChannel
     * of the cached engine and passes force_refresh as the argument. A null intent or a missing
     * flag does nothing.
     */
    public final void handleWidgetUpdateIntent(Intent intent) {
        // Both extras default to false, so ordinary launches send nothing.
        boolean updateWidgets = intent != null ? intent.getBooleanExtra("update_widgets", false) : false;
        boolean forceRefresh = intent != null && intent.getBooleanExtra("force_refresh", false);
        if (updateWidgets) {
            FlutterEngine engine = EngineCache.getMainEngine();
            if (engine != null) {
                // Sent with no result callback, so the outcome is not observed here.
                new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), widgetChannel).invokeMethod("updateAllWidgets", forceRefresh, null);
                return;
            }
            // With no cached engine the request is only logged and is not retried.
            Log.w("MainActivity", "[handleWidgetUpdateIntent] no cached Flutter engine!");
        }
    }

    /**
     * Returns a launchable intent for the first vendor auto-start screen that resolves on this
     * device, or null when none does. hasAutoStartSettings and openAutoStartSettings both rely on
     * it.
     */
    public final Intent getAutoStartIntent() {
        String lowerManufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        List components;
        if (StringsKt.contains(lowerManufacturer, "xiaomi", false) || StringsKt.contains(lowerManufacturer, "redmi", false)
                || StringsKt.contains(lowerManufacturer, "poco", false)) {
            components = CollectionsKt.listOf(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (StringsKt.contains(lowerManufacturer, "huawei", false) || StringsKt.contains(lowerManufacturer, "honor", false)) {
            components = ArraysKt.asList(new ComponentName[]{
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity")});
        } else if (StringsKt.contains(lowerManufacturer, "oppo", false) || StringsKt.contains(lowerManufacturer, "realme", false)
                || StringsKt.contains(lowerManufacturer, "oneplus", false)) {
            components = ArraysKt.asList(new ComponentName[]{
                    new ComponentName("com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                    new ComponentName("com.coloros.safecenter",
                            "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                    new ComponentName("com.oplus.safecenter",
                            "com.oplus.safecenter.startupapp.StartupAppListActivity"),
                    new ComponentName("com.oppo.safe",
                            "com.oppo.safe.permission.startup.StartupAppListActivity")});
        } else if (StringsKt.contains(lowerManufacturer, "vivo", false) || StringsKt.contains(lowerManufacturer, "iqoo", false)) {
            components = ArraysKt.asList(new ComponentName[]{
                    new ComponentName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                    new ComponentName("com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")});
        } else if (StringsKt.contains(lowerManufacturer, "asus", false)) {
            components = CollectionsKt.listOf(new ComponentName("com.asus.mobilemanager",
                    "com.asus.mobilemanager.powersaver.PowerSaverSettings"));
        } else if (StringsKt.contains(lowerManufacturer, "letv", false)) {
            components = CollectionsKt.listOf(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity"));
        } else if (StringsKt.contains(lowerManufacturer, "meizu", false)) {
            components = CollectionsKt.listOf(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"));
        } else if (StringsKt.contains(lowerManufacturer, "samsung", false)) {
            components = CollectionsKt.listOf(new ComponentName("com.samsung.android.lool",
                    "com.samsung.android.sm.ui.battery.BatteryActivity"));
        } else {
            // Manufacturers that match no branch use EmptyList.INSTANCE as their candidate list.
            components = EmptyList.INSTANCE;
        }
        // First vendor screen that resolves on this device
        for (ComponentName component : (List<ComponentName>) components) {
            try {
                Intent intent = new Intent().setComponent(component);
                // A candidate is returned only when it resolves, so a screen missing from a given
                // firmware is skipped instead of failing later at startActivity.
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    // The flag is added only to the intent that is returned.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            } catch (Exception e) {
            }
        }
        // null covers both an unmatched brand and a case where none of its screens resolved.
        return null;
    }

    /**
     * Generic rethrow helper: T is inferred as an unchecked type at the call site, so checked
     * throwables pass through without being declared or wrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
