/*
 * Wraps Android APIs from newer platform levels: exit-reason reports, photo-picker detection,
 * accessibility state descriptions, adaptive icons and window inset flags. collectExitReports and
 * acknowledgeExitReasons share the "native_diagnostics" preferences. Passing the newest
 * timestamp_ms from the collected reports to acknowledgeExitReasons makes later collections skip
 * those records. Each collected report also carries the stored startup stage and session id.
 */
package app.diagnostics;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;


import comparators.FileComparator;

import kotlin.NoWhenBranchMatchedException;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import media.ImageAndVideoMedia;
import media.ImageMedia;
import media.VideoMedia;
import media.VisualMedia;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;


/**
 * Wrappers around platform APIs that exist only on newer Android versions.
 */
public abstract class SystemCompat {
    /**
     * Returns the process exit reports recorded after the last acknowledged timestamp and
     * before the current session started, each as a map of its fields.
     */
    public static ArrayList collectExitReports(Context context) {
        // Each preference read is guarded on its own. A failure leaves that value at 0, which
        // disables the matching filter below.
        ArrayList reports = new ArrayList();
        long lastExitReportsAck = 0L;
        try {
            lastExitReportsAck = context.getApplicationContext().getSharedPreferences(
                    "native_diagnostics", Context.MODE_PRIVATE).getLong("exit_reports_acked_ts", 0L);
        } catch (Throwable ignored) {
        }
        long sessionStartMs = 0L;
        try {
            sessionStartMs = context.getApplicationContext().getSharedPreferences(
                    "native_diagnostics", Context.MODE_PRIVATE).getLong("session_start_ms", 0L);
        } catch (Throwable ignored) {
        }

        Object activityService = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = (ActivityManager) activityService;
        // Asks for at most 20 records for this package; pid 0 means every process of the package.
        List exitInfos = activityManager.getHistoricalProcessExitReasons(
                context.getPackageName(), 0, 20);
        for (Object entry : exitInfos) {
            ApplicationExitInfo info = (ApplicationExitInfo) entry;
            long ts = info.getTimestamp();
            // Skips records at or before the acknowledged timestamp; with no acknowledgement
            // stored, all records pass.
            if (ts <= lastExitReportsAck) continue;
            // Skips records from the current session, but only when a start time was stored. With
            // 0 stored, none are dropped here.
            if (sessionStartMs > 0 && ts >= sessionStartMs) continue;

            int reason = info.getReason();
            Pair reasonName;
            // Maps each known reason code to its constant name under the key reason_name.
            switch (reason) {
                case ApplicationExitInfo.REASON_EXIT_SELF:
                    reasonName = new Pair("reason_name", "REASON_EXIT_SELF");
                    break;
                case ApplicationExitInfo.REASON_SIGNALED:
                    reasonName = new Pair("reason_name", "REASON_SIGNALED");
                    break;
                case ApplicationExitInfo.REASON_LOW_MEMORY:
                    reasonName = new Pair("reason_name", "REASON_LOW_MEMORY");
                    break;
                case ApplicationExitInfo.REASON_ANR:
                    reasonName = new Pair("reason_name", "REASON_ANR");
                    break;
                case ApplicationExitInfo.REASON_CRASH:
                    reasonName = new Pair("reason_name", "REASON_CRASH");
                    break;
                case ApplicationExitInfo.REASON_CRASH_NATIVE:
                    reasonName = new Pair("reason_name", "REASON_CRASH_NATIVE");
                    break;
                case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                    reasonName = new Pair("reason_name", "REASON_INITIALIZATION_FAILURE");
                    break;
                case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                    reasonName = new Pair("reason_name", "REASON_PERMISSION_CHANGE");
                    break;
                case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                    reasonName = new Pair("reason_name", "REASON_EXCESSIVE_RESOURCE_USAGE");
                    break;
                case ApplicationExitInfo.REASON_USER_REQUESTED:
                    reasonName = new Pair("reason_name", "REASON_USER_REQUESTED");
                    break;
                case ApplicationExitInfo.REASON_USER_STOPPED:
                    reasonName = new Pair("reason_name", "REASON_USER_STOPPED");
                    break;
                case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                    reasonName = new Pair("reason_name", "REASON_DEPENDENCY_DIED");
                    break;
                case ApplicationExitInfo.REASON_OTHER:
                    reasonName = new Pair("reason_name", "REASON_OTHER");
                    break;
                case ApplicationExitInfo.REASON_FREEZER:
                    reasonName = new Pair("reason_name", "REASON_FREEZER");
                    break;
                case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                    reasonName = new Pair("reason_name", "REASON_PACKAGE_STATE_CHANGE");
                    break;
                case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                    reasonName = new Pair("reason_name", "REASON_PACKAGE_UPDATED");
                    break;
                default:
                    // An unlisted code gets a name built from the prefix and its numeric value.
                    reasonName = new Pair("reason_name", "REASON_UNKNOWN_" + reason);
                    break;
            }

            // Gives an ISO-8601 style timestamp with milliseconds. The UTC zone set below makes
            // the literal Z correct.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            String s = "";

            String startupStage;
            // This and the session id are read inside the loop, so every report from one call gets
            // the same values. Missing values or read failures become empty strings.
            try {
                startupStage = context.getApplicationContext().getSharedPreferences(
                        "native_diagnostics", Context.MODE_PRIVATE).getString("previous_startup_stage", "");
                if (startupStage == null) {
                    startupStage = "";
                }
            } catch (Throwable t) {
                startupStage = "";
            }

            String sessionId = s;
            try {
                String storedSessionId = context.getApplicationContext().getSharedPreferences(
                        "native_diagnostics", Context.MODE_PRIVATE).getString("session_id", "");
                if (storedSessionId != null) {
                    sessionId = storedSessionId;
                }
            } catch (Throwable ignored) {
            }

            // Both the raw reason code and its name are stored. A null description or process name
            // becomes an empty string.
            reports.add(MapsKt.mapOf(
                    new Pair("reason", info.getReason()),
                    reasonName,
                    new Pair("timestamp", sdf.format(new Date(ts))),
                    new Pair("timestamp_ms", ts),
                    new Pair("description", Objects.requireNonNullElse(info.getDescription(), s)),
                    new Pair("importance", info.getImportance()),
                    new Pair("process_name", Objects.requireNonNullElse(info.getProcessName(), s)),
                    new Pair("startup_stage", startupStage),
                    new Pair("session_id", sessionId)
            ));
        }
        // Sorts only when there are at least two reports, using FileComparator(3).
        if (reports.size() > 1) {
            CollectionsKt.sortWith(reports, new FileComparator(3));
        }

        return reports;
    }

    /**
     * Ignores non-positive values and only moves the stored timestamp forward, so an older value
     * never re-exposes reports already acknowledged.
     */
    public static void acknowledgeExitReasons(Context context, long upTo) {
        if (upTo <= 0) return;
        try {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                    "native_diagnostics", Context.MODE_PRIVATE);
            // apply() writes the change asynchronously. Any failure is logged and not thrown.
            if (upTo > prefs.getLong("exit_reports_acked_ts", 0L))
                prefs.edit().putLong("exit_reports_acked_ts", upTo).apply();
        } catch (Throwable t) {
            Log.w("Demo.Diagnostics", "ackExitReasons failed: " + t);
        }

    }

    public static boolean isPhotoPickerAvailable() {
        int sdkInt = Build.VERSION.SDK_INT;
        // The picker counts as available on API 33 and above, or on API 30 to 32 when the
        // extension version for 30 is at least 2.
        if (sdkInt >= 33) return true;
        return sdkInt >= 30 && SdkExtensions.getExtensionVersion(30) >= 2;
    }

    /**
     * Despite its name, this returns the node's state description as it is, without checking for
     * blank text.
     */
    public static CharSequence isNonBlank(AccessibilityNodeInfo info) {
        return info.getStateDescription();
    }

    public static void setStateDescription(AccessibilityNodeInfo info, CharSequence description) {
        info.setStateDescription(description);
    }

    public static void checkExtensionVersion(int sdkExtension) {
        // The returned version is discarded.
        SdkExtensions.getExtensionVersion(sdkExtension);
    }

    public static Icon createAdaptiveBitmapIcon(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    public static ResolveInfo resolvePhotoPickerActivity(Context context) {
        return context.getPackageManager()
                .resolveActivity(new Intent("androidx.activity.result.contract.action.PICK_IMAGES"), 1114112);
    }

    // Returns the MIME type filter for the media type, or null when both images and videos are allowed.
    public static String getVisualMimeType(VisualMedia type) {
        if (type instanceof ImageMedia) {
            return "image/*";
        }
        if (type instanceof VideoMedia) {
            return "video/*";
        }
        // Any other VisualMedia subtype is rejected with NoWhenBranchMatchedException.
        if (!(type instanceof ImageAndVideoMedia)) {
            throw new NoWhenBranchMatchedException();
        }
        return null;
    }

    public static void setFitsSystemWindows(Window window, boolean fits) {
        View view = window.getDecorView();
        int visibility = view.getSystemUiVisibility();
        // Clears bit 0x100 of the legacy visibility flags when fits is true and sets it otherwise,
        // then applies the same choice through setDecorFitsSystemWindows.
        int newVis = fits ? visibility & ~0x100 : visibility | 0x100;
        view.setSystemUiVisibility(newVis);
        window.setDecorFitsSystemWindows(fits);
    }

    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }
}
