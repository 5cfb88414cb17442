/*
 * Builds a new r2 object bound to the shared WorkDatabase_Impl on every b call, with kind choosing
 * the type: 0 to 5 map to fixed classes, and any other value, negatives included, yields r2.f_2.
 */
package app.work.impl;

import androidx.work.impl.WorkDatabase_Impl;

public final class DaoFactory implements b7.a_2 {
   public final int kind;
   public final WorkDatabase_Impl database;

   public DaoFactory(WorkDatabase_Impl database, int kind) {
      this.kind = kind;
      this.database = database;
   }

   @Override
   public final Object b() {
      switch (this.kind) {
         case 0:
            return new r2.t(this.database);
         case 1:
            return new r2.d_2(this.database);
         case 2:
            return new r2.v_2(this.database);
         case 3:
            return new r2.j(this.database);
         case 4:
            return new r2.m_2(this.database);
         case 5:
            return new r2.n_2(this.database);
         default:
            return new r2.f_2(this.database);
      }
   }
}
