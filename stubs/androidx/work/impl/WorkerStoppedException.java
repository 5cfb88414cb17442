/*
 * Stand-in for WorkManager's WorkerStoppedException (androidx.work is an AAR, which Maven puts on no class path):
 * the cancellation that stops a worker, with the reason it was stopped for.
 */
package androidx.work.impl;

import java.util.concurrent.CancellationException;

public final class WorkerStoppedException extends CancellationException {
    private final int reason;

    public WorkerStoppedException(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
