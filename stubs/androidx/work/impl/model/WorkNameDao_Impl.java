/*
 * Stand-in for WorkManager's WorkNameDao_Impl (androidx.work is an AAR, which Maven puts on no class path):
 * bound to its database; the project only builds it.
 */
package androidx.work.impl.model;

import androidx.work.impl.WorkDatabase_Impl;

public final class WorkNameDao_Impl {
    public final WorkDatabase_Impl database;

    public WorkNameDao_Impl(WorkDatabase_Impl database) {
        this.database = database;
    }
}
