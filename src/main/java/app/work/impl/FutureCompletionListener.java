/*
 * Forwards a future's outcome into a CancellableContinuationImpl. Cancellation calls cancel(null), a value goes
 * to resumeWith, and a failure goes to resumeWith as a Result failure wrapping the cause. kind picks how the value is read:
 * 0 calls get directly, and any other kind goes through AbstractResolvableFuture.getUninterruptibly.
 */
package app.work.impl;

import java.util.concurrent.ExecutionException;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class FutureCompletionListener implements Runnable {
   public final int kind;
   public final ListenableFuture future;
   public final CancellableContinuationImpl completer;

   public FutureCompletionListener(ListenableFuture future, CancellableContinuationImpl completer, int kind) {
      this.kind = kind;
      this.future = future;
      this.completer = completer;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            if (this.future.isCancelled()) {
               this.completer.cancel(null);
               return;
            }
            boolean interrupted = false;
            // Interrupts are noted and get is retried, so the outcome is still delivered; the
            // interrupt flag is restored before every exit.
            while (true) {
               Object value;
               try {
                  value = this.future.get();
               } catch (InterruptedException e) {
                  interrupted = true;
                  continue;
               } catch (ExecutionException e) {
                  if (interrupted) {
                     Thread.currentThread().interrupt();
                  }
                  this.completer.resumeWith(ResultKt.createFailure(e.getCause()));
                  return;
               } catch (Throwable e) {
                  if (interrupted) {
                     Thread.currentThread().interrupt();
                  }
                  throw e;
               }
               if (interrupted) {
                  Thread.currentThread().interrupt();
               }
               this.completer.resumeWith(value);
               return;
            }
         }
         default:
            if (this.future.isCancelled()) {
               this.completer.cancel(null);
            } else {
               try {
                  Object value = AbstractResolvableFuture.getUninterruptibly(this.future);
                  this.completer.resumeWith(value);
               } catch (ExecutionException e) {
                  Throwable cause = e.getCause();
                  // A cause-less ExecutionException cannot be unwrapped, so a NullPointerException
                  // is thrown instead of completing the completer.
                  if (cause == null) {
                     NullPointerException exception = new NullPointerException();
                     throw exception;
                  }

                  this.completer.resumeWith(ResultKt.createFailure(cause));
               }
            }
            return;
      }
   }
}
