/*
 * Stand-in for androidx.work's SystemJobService (an AAR that Maven puts on no class path): only
 * its log tag, which the project reads.
 */
package androidx.work.impl.background.systemjob;

import android.app.job.JobService;

public abstract class SystemJobService extends JobService {
    public static final String j = "SystemJobService";
}
