/*
 * Stand-in for WorkManager's WorkGenerationalId (androidx.work is an AAR, which Maven puts on no class path):
 * the id of one generation of a work spec; the project only holds it.
 */
package androidx.work.impl.model;

public final class WorkGenerationalId {
}
