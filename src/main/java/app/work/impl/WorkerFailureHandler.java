/*
 * On a failure, copies a k2.y error's code f into the worker's c field, then cancels the future
 * without interrupting it.
 */
package app.work.impl;

public final class WorkerFailureHandler implements b7.l_2 {
   public final j2.x_2 worker;
   public final a4.a_2 future;

   public WorkerFailureHandler(j2.x_2 worker, a4.a_2 future) {
      this.worker = worker;
      this.future = future;
   }

   @Override
   public final Object h(Object value) {
      Throwable error = (Throwable)value;
      if (error instanceof k2.y) {
         int reason = ((k2.y)error).f;
         // Sets c only while it still equals -256, so a value already recorded there is kept.
         this.worker.c.compareAndSet(-256, reason);
      }

      this.future.cancel(false);
      return o6.k_2.a;
   }
}
