/*
 * Starts an AsyncTask on the shared thread pool, so several tasks can run in parallel instead of
 * one after another.
 */
package app.util;

import android.os.AsyncTask;

class AsyncTaskRunner {

    @SuppressWarnings({"unchecked", "varargs"})
    static <Params, Progress, Result> void executeTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        // run on the shared thread pool
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
