/*
 * Shared log tag and a one-hour check interval of 3600000 ms.
 */
package app.work.impl;

public abstract class UnfinishedWorkConstants {
   public static final String TAG = j2.y.g("UnfinishedWorkListener");
   public static final long CHECK_INTERVAL_MS = (long)3600000;
}
