/*
 * Shared log tag and a one-hour check interval of 3600000 ms.
 */
package app.work.impl;

import androidx.work.Logger;

public abstract class UnfinishedWorkConstants {
   public static final String TAG = Logger.tagWithPrefix("UnfinishedWorkListener");
   public static final long CHECK_INTERVAL_MS = (long)3600000;
}
