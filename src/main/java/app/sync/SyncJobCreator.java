/*
 * Creates a SyncJob for the "jobs_sync" tag and returns null for any other tag.
 */
package app.sync;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class SyncJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        if (tag.equals("jobs_sync")) {
            return new SyncJob();
        }
        return null;
    }
}
