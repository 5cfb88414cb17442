package holders;

import jobs.JobHandle;

/** Holds the latest job handed to CallbackFunction kind 2. */
public class JobHolder {
    public JobHandle job;
}
