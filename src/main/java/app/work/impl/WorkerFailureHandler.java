/*
 * On a failure, copies a WorkerStoppedException's reason into the worker's stopReason, then cancels the future
 * without interrupting it.
 */
package app.work.impl;

import androidx.work.ListenableWorker;
import androidx.work.impl.WorkerStoppedException;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WorkerFailureHandler implements Function1 {
   public final ListenableWorker worker;
   public final ListenableFuture future;

   public WorkerFailureHandler(ListenableWorker worker, ListenableFuture future) {
      this.worker = worker;
      this.future = future;
   }

   @Override
   public final Object invoke(Object value) {
      Throwable error = (Throwable)value;
      if (error instanceof WorkerStoppedException) {
         int reason = ((WorkerStoppedException)error).getReason();
         // Sets c only while it still equals -256, so a value already recorded there is kept.
         this.worker.stopReason.compareAndSet(-256, reason);
      }

      this.future.cancel(false);
      return Unit.INSTANCE;
   }
}
