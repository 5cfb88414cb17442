/*
 * Stand-in for WorkManager's DirectExecutor (androidx.work is an AAR, which Maven puts on no class path):
 * runs each task on the calling thread.
 */
package androidx.work;

import java.util.concurrent.Executor;

public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
