/*
 * Stand-in for WorkManager's ListenableWorker (androidx.work is an AAR, which Maven puts on no class path):
 * the stop reason that a stopped worker records, -256 while it runs.
 */
package androidx.work;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ListenableWorker {
    public static final int STOP_REASON_NOT_STOPPED = -256;

    public final AtomicInteger stopReason = new AtomicInteger(STOP_REASON_NOT_STOPPED);
}
