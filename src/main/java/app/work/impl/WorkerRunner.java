/*
 * Returns a future's result to a continuation-passing caller. A future that is already done is
 * read directly and its value returned. Otherwise the continuation is wrapped in an l7.h_2, and a
 * kind 0 FutureCompletionListener on the future forwards the outcome into it. A
 * WorkerFailureHandler is also registered through x, and the value of t() is returned.
 */
package app.work.impl;

import java.util.concurrent.ExecutionException;

public abstract class WorkerRunner {
   public static final String TAG = j2.y.g("WorkerWrapper");

   public static final Object await(a4.a_2 future, j2.x_2 worker, u6.h_2 continuation) {
      try {
         try {
            if (future.isDone()) {
               // Read the finished value, keeping any interrupt for after the read
               boolean interrupted = false;
               while (true) {
                  Object value;
                  try {
                     value = future.get();
                  } catch (InterruptedException e) {
                     interrupted = true;
                     // An interrupt must not stop reading a done future, so it is noted and get is
                     // retried; the flag is restored before returning or rethrowing.
                     continue;
                  } catch (Throwable e) {
                     if (interrupted) {
                        Thread.currentThread().interrupt();
                     }
                     throw e;
                  }
                  if (interrupted) {
                     Thread.currentThread().interrupt();
                  }
                  return value;
               }
            }
         } catch (ExecutionException e) {
            // Unwraps the task's own exception for the caller.
            throw e.getCause();
         }

         l7.h_2 completer = new l7.h_2(1, h8.h_2.v(continuation));
         completer.u();
         future.a(new FutureCompletionListener(future, completer, 0), j2.m_2.INSTANCE);
         completer.x(new WorkerFailureHandler(worker, future));
         return completer.t();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
