/*
 * Passes a Boolean flag, together with the context and RescheduleReceiver, to s2.h_2.a. g makes a
 * copy carrying the flag through k, then runs o on that copy, which makes the call.
 */
package app.work.impl;

import android.content.Context;

import androidx.work.impl.background.systemalarm.RescheduleReceiver;

public final class ReceiverRescheduleToggle extends u6.h_2 implements b7.p {
   public boolean enabled;
   public final Context context;

   public ReceiverRescheduleToggle(Context context, s6.c_2 completion) {
      super(2, completion);
      this.context = context;
   }

   @Override
   public final Object g(Object value, Object completion) {
      Boolean enabled = (Boolean)value;
      ReceiverRescheduleToggle toggle = (ReceiverRescheduleToggle)this.k(enabled, (s6.c_2)completion);
      o6.k_2 unit = o6.k_2.a;
      toggle.o(unit);
      return unit;
   }

   @Override
   public final s6.c_2 k(Object value, s6.c_2 completion) {
      // Each call gets its own instance, so the flag is never shared between invocations.
      ReceiverRescheduleToggle toggle = new ReceiverRescheduleToggle(this.context, completion);
      toggle.enabled = (Boolean)value;
      return toggle;
   }

   @Override
   public final Object o(Object result) {
      h8.h_2.H(result);
      boolean enabled = this.enabled;
      s2.h_2.a(this.context, RescheduleReceiver.class, enabled);
      return o6.k_2.a;
   }
}
