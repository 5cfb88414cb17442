/*
 * Process-wide handler for uncaught exceptions: writes the crash report with
 * CrashReportHelper.writeNativeCrashReport into crash_reports, then hands the exception on to
 * the handler that was installed before it.
 */
package crash;

import android.content.Context;
import android.util.Log;

import app.velretro.CrashReportHelper;

public final class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public UncaughtCrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashReportHelper.writeNativeCrashReport(context, thread, throwable);
        } catch (Throwable error) {
            Log.w("ZalbeNix.Crash", "crash report not written: " + error);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
