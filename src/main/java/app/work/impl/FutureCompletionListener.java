/*
 * Forwards a future's outcome into an l7.h_2 completer. Cancellation calls p(null), a value goes
 * to i, and a failure goes to i as an o6.g_2 wrapping the cause. kind picks how the value is read:
 * 0 calls get directly, and any other kind goes through u.h_2.f.
 */
package app.work.impl;

import java.util.concurrent.ExecutionException;

public final class FutureCompletionListener implements Runnable {
   public final int kind;
   public final a4.a_2 future;
   public final l7.h_2 completer;

   public FutureCompletionListener(a4.a_2 future, l7.h_2 completer, int kind) {
      this.kind = kind;
      this.future = future;
      this.completer = completer;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            if (this.future.isCancelled()) {
               this.completer.p(null);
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
                  this.completer.i(new o6.g_2(e.getCause()));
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
               this.completer.i(value);
               return;
            }
         }
         default:
            if (this.future.isCancelled()) {
               this.completer.p(null);
            } else {
               try {
                  Object value = u.h_2.f(this.future);
                  this.completer.i(value);
               } catch (ExecutionException var3) {
                  Throwable cause = var3.getCause();
                  // A cause-less ExecutionException cannot be unwrapped, so an o6.b_2 is passed to
                  // c7.h_2.c with that class name and thrown instead of completing the completer.
                  if (cause == null) {
                     o6.b_2 exception = new o6.b_2();
                     c7.h_2.c(exception, c7.h_2.class.getName());
                     throw exception;
                  }

                  this.completer.i(new o6.g_2(cause));
               }
            }
            return;
      }
   }
}
