/*
 * Wraps one r2.k_2 store reference, fixed at construction.
 */
package app.work.impl;

public final class WorkStoreHolder {
   public final r2.k_2 store;

   public WorkStoreHolder(r2.k_2 store) {
      this.store = store;
   }
}
