/*
 * Adapts an Android Handler to the Executor interface by posting each task to the handler's queue.
 * Modes 0 and 1 behave the same: a null task throws NullPointerException, and a post the handler
 * refuses throws RejectedExecutionException. Any other mode posts without either check, so a
 * refused task is simply not run.
 */
package app.velretro;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final int mode;
    public final Handler handler;

    public HandlerExecutor(Handler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                runnable.getClass();
                Handler handler = this.handler;
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            case 1:
                runnable.getClass();
                Handler handler2 = this.handler;
                if (!handler2.post(runnable)) {
                    throw new RejectedExecutionException(handler2 + " is shutting down");
                }
                return;
            default:
                this.handler.post(runnable);
                return;
        }
    }
}
