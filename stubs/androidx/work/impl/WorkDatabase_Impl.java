/*
 * Stand-in for WorkManager's WorkDatabase_Impl (androidx.work is an AAR, which Maven puts on no class path):
 * the database that the DAOs are built on; this project keeps no work in it.
 */
package androidx.work.impl;

public class WorkDatabase_Impl {
}
