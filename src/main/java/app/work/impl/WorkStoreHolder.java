/*
 * Wraps one WorkGenerationalId store reference, fixed at construction.
 */
package app.work.impl;

import androidx.work.impl.model.WorkGenerationalId;

public final class WorkStoreHolder {
   public final WorkGenerationalId store;

   public WorkStoreHolder(WorkGenerationalId store) {
      this.store = store;
   }
}
