/*
 * Stand-in for androidx.concurrent's AbstractResolvableFuture (served from Google's repository
 * only): the helper that reads a finished future without giving up on an interrupt.
 */
package androidx.concurrent.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class AbstractResolvableFuture {
    public static Object getUninterruptibly(Future<?> future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
