/*
 * Handles two jobs: it stores uncaught-exception reports as JSON files in the app's private
 * crash_reports directory, and it answers permission and photo-picker questions from the running
 * SDK level and the app manifest. writeNativeCrashReport writes one file per crash, named by the
 * report id. loadPendingCrashReports reads those files back as maps, and deleteCrashReports
 * removes them by the same id, so all three depend on getCrashReportsDir and on the id matching
 * the file's base name. On the permission side, hasPermission checks the manifest's requested
 * permissions, and getPermissionsForCode and resolveLocationPermission both rely on it.
 * getPermissionDeniedState instead keeps a per-permission marker in shared preferences.
 */
package app.velretro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;



import comparators.FileComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import media.MediaPickRequest;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.Charsets;
import kotlin.io.TextStreamsKt;
import kotlin.io.CloseableKt;




public abstract class CrashReportHelper {
    /**
     * Volatile, so a write on one thread is seen by other threads without locking.
     */
    public static volatile boolean velreTroActive;

    // Priority order: 4, 2, 0, 3, otherwise 1.
    public static Integer choosePreferredValue(HashSet values) {
        // The lookups use boxed Integer keys, so the set must hold Integer values. An empty set,
        // or one holding only other values, yields 1. Example: {0, 2} returns 2 because 2 is
        // checked before 0.
        if (values.contains(4)) {
            return 4;
        }
        if (values.contains(2)) {
            return 2;
        }
        if (values.contains(0)) {
            return 0;
        }
        if (values.contains(3)) {
            return 3;
        }
        return 1;
    }

    /**
     * Deletes every report file whose name, minus a trailing .json, equals one of the given ids.
     * These ids are the values writeNativeCrashReport stores under "id", which are also the file
     * base names. An empty list returns before the directory is touched, and any failure inside
     * the try is logged rather than thrown.
     */
    public static void deleteCrashReports(Context applicationContext, List ids) {
        // Dereferences the context so a null argument fails here with NullPointerException, before
        // the try block that would otherwise swallow it.
        applicationContext.getClass();
        if (ids.isEmpty()) {
            return;
        }
        try {
            // A set makes each per-file lookup a hash check instead of a list scan; duplicate ids
            // collapse into one entry.
            Set idSet = CollectionsKt.toSet(ids);
            File[] listFiles = getCrashReportsDir(applicationContext).listFiles();
            // listFiles returns null when the directory cannot be listed; in that case nothing is
            // deleted.
            if (listFiles != null) {
                for (File file : listFiles) {
                    String name = file.getName();
                    name.getClass();
                    // Example: crash_1234_abcd.json is compared as crash_1234_abcd. A name without
                    // the suffix is compared whole, so a non-JSON file can also match.
                    String baseName = name.endsWith(".json") ? name.substring(0, name.length() - 5) : name;
                    if (idSet.contains(baseName)) {
                        file.delete();
                    }
                }
            }
        } catch (Throwable error) {
            Log.w("Brightloom.Crash", "delete crash reports failed: " + error);
        }
    }

    /**
     * Returns Integer.MAX_VALUE where MediaStore.getPickImagesMaxLimit is unavailable: below API
     * 33, it needs API 30 or higher with an R extension version of at least 2. Example: API 31
     * with extension version 1 gives MAX_VALUE, while API 31 with version 2 asks MediaStore.
     */
    public static int getMaxPickImagesLimit() {
        if (Build.VERSION.SDK_INT < 33 && (Build.VERSION.SDK_INT < 30 || SdkExtensions.getExtensionVersion(30) < 2)) {
            return Integer.MAX_VALUE;
        }
        return MediaStore.getPickImagesMaxLimit();
    }

    /**
     * Uses the class-typed getParcelable overload, which exists only from API 33, so callers must
     * check the SDK level first.
     */
    public static Object getParcelableFromBundle(Bundle bundle, String key, Class cls) {
        return bundle.getParcelable(key, cls);
    }

    /**
     * Also the API 33 typed overload. The element class is fixed to Bundle, so only Bundle entries
     * come back.
     */
    public static ArrayList getParcelableArrayListFromBundle(String key, Bundle bundle) {
        return bundle.getParcelableArrayList(key, Bundle.class);
    }

    /**
     * Maps a permission group code to the permissions that apply on this device, keeping only
     * those the app's manifest requests. Each hasPermission call receives the list built so far,
     * and a name already in it counts as declared without another package lookup. Returns null for
     * codes 6, 11 and 20, and for 18 and 19 below API 29. An empty list means no declared
     * permission applies, as for 10, 25, 26 and unknown codes.
     */
    public static ArrayList getPermissionsForCode(Context context, int code) {
        ArrayList permissions = new ArrayList();
        switch (code) {
            // Codes 0 and 37 collect both calendar permissions, whereas code 36 collects
            // WRITE_CALENDAR alone.
            case 0:
            case 37:
                if (hasPermission(context, "android.permission.WRITE_CALENDAR", permissions)) {
                    permissions.add("android.permission.WRITE_CALENDAR");
                }
                if (hasPermission(context, "android.permission.READ_CALENDAR", permissions)) {
                    permissions.add("android.permission.READ_CALENDAR");
                    break;
                }
                break;
            case 1:
                if (hasPermission(context, "android.permission.CAMERA", permissions)) {
                    permissions.add("android.permission.CAMERA");
                    break;
                }
                break;
            case 2:
                if (hasPermission(context, "android.permission.READ_CONTACTS", permissions)) {
                    permissions.add("android.permission.READ_CONTACTS");
                }
                if (hasPermission(context, "android.permission.WRITE_CONTACTS", permissions)) {
                    permissions.add("android.permission.WRITE_CONTACTS");
                }
                if (hasPermission(context, "android.permission.GET_ACCOUNTS", permissions)) {
                    permissions.add("android.permission.GET_ACCOUNTS");
                    break;
                }
                break;
            // Codes 3, 4 and 5 share the location logic. Only code 4 on API 29 or higher switches
            // to ACCESS_BACKGROUND_LOCATION alone; every other combination, including code 4 below
            // API 29, checks coarse then fine.
            case 3:
            case 4:
            case 5:
                if (code == 4 && Build.VERSION.SDK_INT >= 29) {
                    if (hasPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION", permissions)) {
                        permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                        break;
                    }
                } else {
                    if (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION", permissions)) {
                        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
                    }
                    if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION", permissions)) {
                        permissions.add("android.permission.ACCESS_FINE_LOCATION");
                        break;
                    }
                }
                break;
            // Returns null rather than an empty list, so callers must handle both results.
            case 6:
                return null;
            case 7:
                if (hasPermission(context, "android.permission.RECORD_AUDIO", permissions)) {
                    permissions.add("android.permission.RECORD_AUDIO");
                    break;
                }
                break;
            case 8:
                if (hasPermission(context, "android.permission.READ_PHONE_STATE", permissions)) {
                    permissions.add("android.permission.READ_PHONE_STATE");
                }
                // READ_PHONE_NUMBERS is considered only above API 29, and ANSWER_PHONE_CALLS only
                // from API 26. The other phone permissions are checked on every level.
                if (Build.VERSION.SDK_INT > 29 && hasPermission(context, "android.permission.READ_PHONE_NUMBERS", permissions)) {
                    permissions.add("android.permission.READ_PHONE_NUMBERS");
                }
                if (hasPermission(context, "android.permission.CALL_PHONE", permissions)) {
                    permissions.add("android.permission.CALL_PHONE");
                }
                if (hasPermission(context, "android.permission.READ_CALL_LOG", permissions)) {
                    permissions.add("android.permission.READ_CALL_LOG");
                }
                if (hasPermission(context, "android.permission.WRITE_CALL_LOG", permissions)) {
                    permissions.add("android.permission.WRITE_CALL_LOG");
                }
                if (hasPermission(context, "com.android.voicemail.permission.ADD_VOICEMAIL", permissions)) {
                    permissions.add("com.android.voicemail.permission.ADD_VOICEMAIL");
                }
                if (hasPermission(context, "android.permission.USE_SIP", permissions)) {
                    permissions.add("android.permission.USE_SIP");
                }
                if (Build.VERSION.SDK_INT >= 26 && hasPermission(context, "android.permission.ANSWER_PHONE_CALLS", permissions)) {
                    permissions.add("android.permission.ANSWER_PHONE_CALLS");
                    break;
                }
                break;
            // Below API 33 nothing is collected here, leaving an empty list; codes 17, 31, 32, 33
            // and 35 follow the same gate.
            case 9:
                if (Build.VERSION.SDK_INT >= 33 && hasPermission(context, "android.permission.READ_MEDIA_IMAGES", permissions)) {
                    permissions.add("android.permission.READ_MEDIA_IMAGES");
                    break;
                }
                break;
            // Code 10 and any unlisted code break out with an empty list; the default label's
            // position in the switch does not change that.
            case 10:
            default:
                break;
            case 11:
                return null;
            case 12:
                if (hasPermission(context, "android.permission.BODY_SENSORS", permissions)) {
                    permissions.add("android.permission.BODY_SENSORS");
                    break;
                }
                break;
            case 13:
                if (hasPermission(context, "android.permission.SEND_SMS", permissions)) {
                    permissions.add("android.permission.SEND_SMS");
                }
                if (hasPermission(context, "android.permission.RECEIVE_SMS", permissions)) {
                    permissions.add("android.permission.RECEIVE_SMS");
                }
                if (hasPermission(context, "android.permission.READ_SMS", permissions)) {
                    permissions.add("android.permission.READ_SMS");
                }
                if (hasPermission(context, "android.permission.RECEIVE_WAP_PUSH", permissions)) {
                    permissions.add("android.permission.RECEIVE_WAP_PUSH");
                }
                if (hasPermission(context, "android.permission.RECEIVE_MMS", permissions)) {
                    permissions.add("android.permission.RECEIVE_MMS");
                    break;
                }
                break;
            case 14:
                if (hasPermission(context, "android.permission.RECORD_AUDIO", permissions)) {
                    permissions.add("android.permission.RECORD_AUDIO");
                    break;
                }
                break;
            // READ_EXTERNAL_STORAGE is checked on every level. WRITE_EXTERNAL_STORAGE is added
            // only below API 29, or on API 29 when the app runs with legacy external storage.
            case 15:
                if (hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE", permissions)) {
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                }
                if ((Build.VERSION.SDK_INT < 29 || (Build.VERSION.SDK_INT == 29 && Environment.isExternalStorageLegacy())) && hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE", permissions)) {
                    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    break;
                }
                break;
            case 16:
                if (hasPermission(context, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", permissions)) {
                    permissions.add("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    break;
                }
                break;
            case 17:
                if (Build.VERSION.SDK_INT >= 33 && hasPermission(context, "android.permission.POST_NOTIFICATIONS", permissions)) {
                    permissions.add("android.permission.POST_NOTIFICATIONS");
                    break;
                }
                break;
            // Below API 29 this returns null instead of an empty list, and code 19 does the same.
            case 18:
                if (Build.VERSION.SDK_INT < 29) {
                    return null;
                }
                if (hasPermission(context, "android.permission.ACCESS_MEDIA_LOCATION", permissions)) {
                    permissions.add("android.permission.ACCESS_MEDIA_LOCATION");
                    break;
                }
                break;
            case 19:
                if (Build.VERSION.SDK_INT < 29) {
                    return null;
                }
                if (hasPermission(context, "android.permission.ACTIVITY_RECOGNITION", permissions)) {
                    permissions.add("android.permission.ACTIVITY_RECOGNITION");
                    break;
                }
                break;
            case 20:
                return null;
            case 21:
                if (hasPermission(context, "android.permission.BLUETOOTH", permissions)) {
                    permissions.add("android.permission.BLUETOOTH");
                    break;
                }
                break;
            case 22:
                if (Build.VERSION.SDK_INT >= 30 && hasPermission(context, "android.permission.MANAGE_EXTERNAL_STORAGE", permissions)) {
                    permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    break;
                }
                break;
            case 23:
                if (hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW", permissions)) {
                    permissions.add("android.permission.SYSTEM_ALERT_WINDOW");
                    break;
                }
                break;
            case 24:
                if (hasPermission(context, "android.permission.REQUEST_INSTALL_PACKAGES", permissions)) {
                    permissions.add("android.permission.REQUEST_INSTALL_PACKAGES");
                    break;
                }
                break;
            // Codes 25 and 26 always yield an empty list.
            case 25:
            case 26:
                break;
            case 27:
                if (hasPermission(context, "android.permission.ACCESS_NOTIFICATION_POLICY", permissions)) {
                    permissions.add("android.permission.ACCESS_NOTIFICATION_POLICY");
                    break;
                }
                break;
            // The Bluetooth codes 28 to 30 yield an empty list below API 31. From API 31,
            // resolveLocationPermission supplies either the Bluetooth permission or a location
            // fallback, and a null result adds nothing.
            case 28:
                if (Build.VERSION.SDK_INT < 31) {
                    break;
                }
                String scanPermission = resolveLocationPermission(context, "android.permission.BLUETOOTH_SCAN");
                if (scanPermission != null) {
                    permissions.add(scanPermission);
                    break;
                }
                break;
            case 29:
                if (Build.VERSION.SDK_INT < 31) {
                    break;
                }
                String advertisePermission = resolveLocationPermission(context, "android.permission.BLUETOOTH_ADVERTISE");
                if (advertisePermission != null) {
                    permissions.add(advertisePermission);
                    break;
                }
                break;
            case 30:
                if (Build.VERSION.SDK_INT < 31) {
                    break;
                }
                String connectPermission = resolveLocationPermission(context, "android.permission.BLUETOOTH_CONNECT");
                if (connectPermission != null) {
                    permissions.add(connectPermission);
                    break;
                }
                break;
            case 31:
                if (Build.VERSION.SDK_INT >= 33 && hasPermission(context, "android.permission.NEARBY_WIFI_DEVICES", permissions)) {
                    permissions.add("android.permission.NEARBY_WIFI_DEVICES");
                    break;
                }
                break;
            case 32:
                if (Build.VERSION.SDK_INT >= 33 && hasPermission(context, "android.permission.READ_MEDIA_VIDEO", permissions)) {
                    permissions.add("android.permission.READ_MEDIA_VIDEO");
                    break;
                }
                break;
            case 33:
                if (Build.VERSION.SDK_INT >= 33 && hasPermission(context, "android.permission.READ_MEDIA_AUDIO", permissions)) {
                    permissions.add("android.permission.READ_MEDIA_AUDIO");
                    break;
                }
                break;
            case 34:
                if (hasPermission(context, "android.permission.SCHEDULE_EXACT_ALARM", permissions)) {
                    permissions.add("android.permission.SCHEDULE_EXACT_ALARM");
                    break;
                }
                break;
            case 35:
                if (Build.VERSION.SDK_INT >= 33 && hasPermission(context, "android.permission.BODY_SENSORS_BACKGROUND", permissions)) {
                    permissions.add("android.permission.BODY_SENSORS_BACKGROUND");
                    break;
                }
                break;
            case 36:
                if (hasPermission(context, "android.permission.WRITE_CALENDAR", permissions)) {
                    permissions.add("android.permission.WRITE_CALENDAR");
                    break;
                }
                break;
        }
        return permissions;
    }

    /**
     * Keeps a marker in a preferences file named after the permission string, recording that the
     * rationale flag was once true. The first time the flag is true, the marker is saved and 0 is
     * returned. Once the marker exists, the flag is inverted, so 4 comes back exactly when the
     * rationale is no longer offered. Example: marker set and shouldShowRationale false gives 4;
     * marker set and true gives 0. A null activity gives 0 without reading anything.
     */
    public static int getPermissionDeniedState(Activity activity, String permission) {
        if (activity == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences(permission, 0);
        boolean wasDeniedBefore = sharedPreferences.getBoolean("sp_permission_handler_permission_was_denied_before", false);
        boolean rationaleFlag = activity.shouldShowRequestPermissionRationale(permission);
        if (wasDeniedBefore) {
            // After this inversion, rationaleFlag means "rationale not shown", which is what the 4
            // result below tests for.
            rationaleFlag = !rationaleFlag;
        }
        if (!wasDeniedBefore && rationaleFlag) {
            // Saved with apply, so the write is asynchronous; this call still returns 0, and only
            // later calls can return 4.
            activity.getSharedPreferences(permission, 0).edit().putBoolean("sp_permission_handler_permission_was_denied_before", true).apply();
        }
        if (wasDeniedBefore && rationaleFlag) {
            return 4;
        }
        return 0;
    }

    /**
     * Creates files/crash_reports on demand, and every reader and writer here goes through this
     * method. If mkdirs fails, listFiles later returns null and opening a report file for writing
     * throws.
     */
    public static File getCrashReportsDir(Context context) {
        File file = new File(context.getFilesDir(), "crash_reports");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Clamps the request's limit to the device maximum, which is computed the same way as in
     * getMaxPickImagesLimit. A null limit, or one at or above the maximum, yields the maximum.
     * Example: limit 5 with maximum 100 returns 5, and limit 150 returns 100.
     */
    public static int getPickImagesLimit(MediaPickRequest request) {
        Long requestedLimit = request.limit;
        int pickImagesMaxLimit = Build.VERSION.SDK_INT >= 33 ? MediaStore.getPickImagesMaxLimit() : (Build.VERSION.SDK_INT < 30 || SdkExtensions.getExtensionVersion(30) < 2) ? Integer.MAX_VALUE : MediaStore.getPickImagesMaxLimit();
        if (requestedLimit != null && requestedLimit.longValue() < pickImagesMaxLimit) {
            // The value is below an int maximum, so it cannot overflow upward; a limit below
            // Integer.MIN_VALUE would make toIntExact throw ArithmeticException.
            return Math.toIntExact(requestedLimit.longValue());
        }
        return pickImagesMaxLimit;
    }

    /**
     * AccessibilityNodeInfo.getUniqueId exists only from API 33, so the caller must check the SDK
     * level.
     */
    public static String getUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getUniqueId();
    }

    /**
     * Answers whether the manifest requests the permission, not whether it is granted. A name
     * already in the given list returns true straight away. A null context, missing package info
     * or any exception gives false after a debug log. Flag 4096 is PackageManager.GET_PERMISSIONS,
     * which fills requestedPermissions.
     */
    public static boolean hasPermission(Context context, String permission, ArrayList declared) {
        try {
            if (declared != null) {
                if (declared.contains(permission)) {
                    return true;
                }
            }
            if (context == null) {
                Log.d("permissions_handler", "Unable to detect current Activity or App Context.");
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            // API 33 added the PackageInfoFlags overload; the int-flag overload is used below it.
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= 33 ? packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(4096L)) : packageManager.getPackageInfo(context.getPackageName(), 4096);
            if (packageInfo == null) {
                Log.d("permissions_handler", "Unable to get Package info, will not be able to determine permissions to request.");
                return false;
            }
            // When the manifest requests no permissions, requestedPermissions is null, asList
            // throws, and the catch turns that into false.
            return Arrays.asList(packageInfo.requestedPermissions).contains(permission);
        } catch (Exception e) {
            Log.d("permissions_handler", "Unable to check manifest for permission: ", e);
            return false;
        }
    }

    /**
     * Does the same manifest lookup as hasPermission, but only NameNotFoundException is caught.
     * Other exceptions, such as the NullPointerException from an app requesting no permissions,
     * reach the caller.
     */
    public static boolean isCameraPermissionDeclared(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String[] requested = (Build.VERSION.SDK_INT >= 33 ? packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(4096L)) : packageManager.getPackageInfo(context.getPackageName(), 4096)).requestedPermissions;
            return Arrays.asList(requested).contains("android.permission.CAMERA");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Also available only from API 33.
     */
    public static boolean isTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isTextSelectable();
    }

    /**
     * Reads every .json file in the reports directory into a map of its top-level keys, sorted
     * with FileComparator(1). Nested objects and arrays stay as org.json values. A null listing
     * returns the shared EmptyList.INSTANCE; any other failure returns the maps collected so far.
     */
    public static List loadPendingCrashReports(Context context) {
        // Fails fast with NullPointerException on a null context, before the try block that would
        // hide it.
        context.getClass();
        ArrayList reports = new ArrayList();
        try {
            File[] listFiles = getCrashReportsDir(context).listFiles();
            if (listFiles == null) {
                return EmptyList.INSTANCE;
            }
            ArrayList jsonFiles = new ArrayList();
            for (File file : listFiles) {
                // Only regular files ending in .json are read, so subdirectories and other files
                // are ignored.
                if (file.isFile()) {
                    String name = file.getName();
                    name.getClass();
                    if (name.endsWith(".json")) {
                        jsonFiles.add(file);
                    }
                }
            }
            // FileComparator mode 1 sets the order in which reports are returned.
            for (Object item : CollectionsKt.sortedWith(jsonFiles, new FileComparator(1))) {
                File reportFile = (File) item;
                try {
                    reportFile.getClass();
                    InputStreamReader reader = new InputStreamReader(new FileInputStream(reportFile), Charsets.UTF_8);
                    String content;
                    // On a read error, the reader is closed with the error attached and the error
                    // is rethrown into the per-file catch. On success, the reader is closed
                    // explicitly right after this block.
                    try {
                        content = TextStreamsKt.readText(reader);
                    } catch (Throwable readError) {
                        try {
                            throw readError;
                        } finally {
                            CloseableKt.closeFinally(reader, readError);
                        }
                    }
                    reader.close();
                    JSONObject stored = new JSONObject(content);
                    HashMap entries = new HashMap();
                    Iterator<String> keys = stored.keys();
                    keys.getClass();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // isNull is checked because org.json stores JSON null as the
                        // JSONObject.NULL sentinel; mapping it to null keeps that sentinel out of
                        // the result.
                        entries.put(key, stored.isNull(key) ? null : stored.get(key));
                    }
                    reports.add(entries);
                } catch (Throwable error) {
                    // A corrupt or unreadable report is logged and skipped without stopping the
                    // loop, and its file stays on disk.
                    Log.w("Brightloom.Crash", "skipping unreadable crash report " + reportFile.getName() + ": " + error);
                }
            }
            return reports;
        } catch (Throwable error) {
            Log.w("Brightloom.Crash", "pending crash reports failed: " + error);
            return reports;
        }
    }

    /**
     * A result of -1 (PackageManager.PERMISSION_DENIED) goes to the denied-state check; any other
     * result returns 1. Example: -1, with the marker set and no rationale shown, returns 4.
     */
    public static int getPermissionStatusForResult(Activity activity, String permission, int grantResult) {
        return grantResult == -1 ? getPermissionDeniedState(activity, permission) : 1;
    }

    /**
     * Builds one fatal crash record, writes it synchronously as crash_reports/<id>.json, then
     * trims the directory. Version fields fall back to empty strings if the package lookup fails.
     * startup_stage and session_id come from the native_diagnostics preferences with empty
     * defaults, so every key is always present. Throws IOException if the file cannot be opened or
     * written, and in that case no trimming happens.
     */
    public static void writeNativeCrashReport(Context context, Thread thread, Throwable throwable) throws IOException, JSONException {
        context.getClass();
        long currentTimeMillis = System.currentTimeMillis();
        String uuid = UUID.randomUUID().toString();
        uuid.getClass();
        // The id is crash_, the millisecond time, an underscore and StringsKt.take(uuid,
        // 8), e.g. crash_1234_ followed by those characters. The same value is the JSON id and the
        // file base name that deleteCrashReports matches.
        final String reportId = "crash_" + currentTimeMillis + "_" + StringsKt.take(uuid, 8);
        String sessionId = "";
        String appVersion = "";
        String buildNumber;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= 33 ? packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L)) : packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            appVersion = versionName == null ? "" : versionName;
            // getLongVersionCode exists from API 28; below that, the int versionCode is used.
            buildNumber = Build.VERSION.SDK_INT >= 28 ? String.valueOf(packageInfo.getLongVersionCode()) : String.valueOf(packageInfo.versionCode);
        } catch (Throwable ignored) {
            buildNumber = "";
        }
        String startupStage = "";
        try {
            // Each preference read has its own catch, so a failure in one does not lose the other
            // value.
            String storedStage = context.getApplicationContext().getSharedPreferences("native_diagnostics", 0).getString("startup_stage", "");
            if (storedStage != null) {
                startupStage = storedStage;
            }
        } catch (Throwable ignored) {
        }
        try {
            String storedSessionId = context.getApplicationContext().getSharedPreferences("native_diagnostics", 0).getString("session_id", "");
            if (storedSessionId != null) {
                sessionId = storedSessionId;
            }
        } catch (Throwable ignored) {
        }
        JSONObject report = new JSONObject();
        report.put("id", reportId);
        report.put("error_type", "native_crash");
        report.put("severity", "fatal");
        // Locale.US and the UTC zone make the timestamp independent of the device's locale and
        // time zone, matching the literal Z suffix in the pattern.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String timestamp = simpleDateFormat.format(new Date(currentTimeMillis));
        timestamp.getClass();
        report.put("timestamp", timestamp);
        StringBuilder sb = new StringBuilder();
        sb.append(throwable.getClass().getName());
        sb.append(": ");
        String message = throwable.getMessage();
        // Example: a NullPointerException with no message becomes "java.lang.NullPointerException:
        // (no message)".
        if (message == null) {
            message = "(no message)";
        }
        sb.append(message);
        report.put("message", sb.toString());
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace writes the full trace, including cause chains, into the string so it can
        // be stored as one JSON field.
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        String stackTrace = stringWriter.toString();
        stackTrace.getClass();
        report.put("stack_trace", stackTrace);
        report.put("thread", thread.getName());
        report.put("is_fatal", true);
        report.put("is_recoverable", false);
        report.put("app_version", appVersion);
        report.put("build_number", buildNumber);
        report.put("platform", "android");
        report.put("os_version", Build.VERSION.RELEASE);
        report.put("sdk_int", Build.VERSION.SDK_INT);
        report.put("device_model", Build.MODEL);
        report.put("manufacturer", Build.MANUFACTURER);
        report.put("startup_stage", startupStage);
        report.put("session_id", sessionId);
        report.put("operation_context", "native.uncaught_exception");
        File file = new File(getCrashReportsDir(context), reportId.concat(".json"));
        String reportJson = report.toString();
        reportJson.getClass();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // Uses the same close pattern as the reader: on a write error, the stream is closed with
        // the error attached and the error propagates out of the method; otherwise the stream is
        // closed explicitly below.
        try {
            fileOutputStream.write(reportJson.getBytes(Charsets.UTF_8));
        } catch (Throwable writeError) {
            try {
                throw writeError;
            } finally {
                CloseableKt.closeFinally(fileOutputStream, writeError);
            }
        }
        fileOutputStream.close();
        try {
            // Trim the report directory down to 20 files.
            File[] listFiles = getCrashReportsDir(context).listFiles();
            if (listFiles != null) {
                // Sorts a copy of the listing with FileComparator(2), then deletes the entries
                // CollectionHelpers.take returns for size minus 20. Example: with 23 files, take
                // is asked for 3. The new report counts toward the 20, and any trimming failure is
                // ignored because the report is already saved.
                final FileComparator comparator = new FileComparator(2);
                if (listFiles.length != 0) {
                    listFiles = (File[]) Arrays.copyOf(listFiles, listFiles.length);
                    if (listFiles.length > 1) {
                        Arrays.sort(listFiles, comparator);
                    }
                }
                List asList = Arrays.asList(listFiles);
                asList.getClass();
                if (asList.size() > 20) {
                    Iterator it = CollectionsKt.take(asList, asList.size() - 20).iterator();
                    while (it.hasNext()) {
                        ((File) it.next()).delete();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        Log.e("Brightloom.Crash", "native crash persisted to " + file.getName());
    }

    /**
     * Picks the permission to request for a Bluetooth action. From API 31, the given permission is
     * returned if declared. Otherwise, API 29 and higher fall back to fine location only, and
     * older levels try fine then coarse; null means none of them is declared. The null list makes
     * every hasPermission call do a fresh manifest lookup.
     */
    public static String resolveLocationPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 31 && hasPermission(context, permission, null)) {
            return permission;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION", null)) {
                return "android.permission.ACCESS_FINE_LOCATION";
            }
            return null;
        } else if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION", null)) {
            return "android.permission.ACCESS_FINE_LOCATION";
        } else {
            if (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION", null)) {
                return "android.permission.ACCESS_COARSE_LOCATION";
            }
            return null;
        }
    }
}
