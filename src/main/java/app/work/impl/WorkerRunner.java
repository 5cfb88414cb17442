/*
 * Returns a future's result to a continuation-passing caller. A future that is already done is
 * read directly and its value returned. Otherwise the continuation is wrapped in a CancellableContinuationImpl, and a
 * kind 0 FutureCompletionListener on the future forwards the outcome into it. A
 * WorkerFailureHandler is also registered through invokeOnCancellation, and the value of getResult() is returned.
 */
package app.work.impl;

import java.util.concurrent.ExecutionException;

import androidx.work.DirectExecutor;
import androidx.work.ListenableWorker;
import androidx.work.Logger;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public abstract class WorkerRunner {
   public static final String TAG = Logger.tagWithPrefix("WorkerWrapper");

   public static final Object await(ListenableFuture future, ListenableWorker worker, Continuation continuation) {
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

         CancellableContinuationImpl completer = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
         completer.initCancellability();
         future.addListener(new FutureCompletionListener(future, completer, 0), DirectExecutor.INSTANCE);
         completer.invokeOnCancellation(new WorkerFailureHandler(worker, future));
         return completer.getResult();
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
