/*
 * Builds a new DAO bound to the shared WorkDatabase_Impl on every invoke call, with kind choosing
 * the type: 0 to 5 map to fixed classes, and any other value, negatives included, yields PreferenceDao_Impl.
 */
package app.work.impl;

import androidx.work.impl.WorkDatabase_Impl;

import androidx.work.impl.model.*;

import kotlin.jvm.functions.Function0;

public final class DaoFactory implements Function0 {
   public final int kind;
   public final WorkDatabase_Impl database;

   public DaoFactory(WorkDatabase_Impl database, int kind) {
      this.kind = kind;
      this.database = database;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return new WorkSpecDao_Impl(this.database);
         case 1:
            return new DependencyDao_Impl(this.database);
         case 2:
            return new WorkTagDao_Impl(this.database);
         case 3:
            return new SystemIdInfoDao_Impl(this.database);
         case 4:
            return new WorkNameDao_Impl(this.database);
         case 5:
            return new WorkProgressDao_Impl(this.database);
         default:
            return new PreferenceDao_Impl(this.database);
      }
   }
}
