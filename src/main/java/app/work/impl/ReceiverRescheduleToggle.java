/*
 * Passes a Boolean flag, together with the context and RescheduleReceiver, to PackageManagerHelper.setComponentEnabled. invoke makes a
 * copy carrying the flag through create, then runs invokeSuspend on that copy, which makes the call.
 */
package app.work.impl;

import android.content.Context;

import androidx.work.impl.background.systemalarm.RescheduleReceiver;

import androidx.work.impl.utils.PackageManagerHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ReceiverRescheduleToggle extends SuspendLambda implements Function2<Object, Object, Object> {
   public boolean enabled;
   public final Context context;

   public ReceiverRescheduleToggle(Context context, Continuation completion) {
      super(2, completion);
      this.context = context;
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      Boolean enabled = (Boolean)value;
      ReceiverRescheduleToggle toggle = (ReceiverRescheduleToggle)this.create(enabled, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      toggle.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Each call gets its own instance, so the flag is never shared between invocations.
      ReceiverRescheduleToggle toggle = new ReceiverRescheduleToggle(this.context, completion);
      toggle.enabled = (Boolean)value;
      return toggle;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      boolean enabled = this.enabled;
      PackageManagerHelper.setComponentEnabled(this.context, RescheduleReceiver.class, enabled);
      return Unit.INSTANCE;
   }
}
