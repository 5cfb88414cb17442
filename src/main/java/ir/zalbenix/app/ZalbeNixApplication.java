/*
 * On process start, records a diagnostic session in private preferences and then installs a
 * process-wide crash handler. The startup stage left by the previous run is copied to
 * previous_startup_stage before it is overwritten, so a run that stopped early shows up on the
 * next launch.
 */
package ir.zalbenix.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.velretro.CrashReportHelper;

import crash.UncaughtCrashHandler;

public final class ZalbeNixApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Any failure here is logged and swallowed, so the crash handler below is still installed.
        try {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("native_diagnostics", MODE_PRIVATE);
        String previousStage = prefs.getString("startup_stage", "");
        if (previousStage == null) {
            previousStage = "";
        }
        // An empty stage means no earlier record, so previous_startup_stage keeps its old value.
        if (previousStage.length() > 0) {
            prefs.edit().putString("previous_startup_stage", previousStage).apply();
        }
        long sessionStart = System.currentTimeMillis();
        prefs.edit().putLong("session_start_ms", sessionStart).putString("session_id", "session_" + sessionStart).putString("startup_stage", "application_onCreate").apply();
        } catch (Throwable error) {
            Log.w("ZalbeNix.Diagnostics", "startSession failed: " + error);
        }
        // The flag prevents a second installation, and the new handler receives the earlier
        // default handler.
        if (!CrashReportHelper.velreTroActive) {
            CrashReportHelper.velreTroActive = true;
            Context context = getApplicationContext();
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtCrashHandler(context, previous));
        }
    }

}
