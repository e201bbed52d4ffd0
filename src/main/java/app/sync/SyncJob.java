/*
 * Schedules one periodic background job that runs both the theme check and the update check.
 */
package app.sync;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class SyncJob extends Job {
    public static void scheduleSync() {
        // Only schedule when no sync job is registered yet
        if (JobManager.instance().getAllJobRequestsForTag("jobs_sync").isEmpty()) {
            // Runs about every 15 minutes within a 7-minute flex window, and only with a connected
            // network, which the job library checks before each run.
            new JobRequest.Builder("jobs_sync").setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(7)).setUpdateCurrent(true).setRequiredNetworkType(JobRequest.NetworkType.CONNECTED).setRequirementsEnforced(true).build().schedule();
        }
    }

    @Override
    protected void onReschedule(int newJobId) {
        super.onReschedule(newJobId);
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        NewThemeChecker.getInstance().checkForNewTheme(getContext());
        UpdateChecker.getInstance().checkForUpdate(getContext());
        // Both checks only enqueue asynchronous requests, so SUCCESS is returned before any
        // response arrives.
        return Job.Result.SUCCESS;
    }
}
