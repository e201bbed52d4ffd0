/*
 * Wraps a task so its thread's priority is set to the platform default right before the task runs.
 */
package app.thread;

final class PriorityRunnable implements Runnable {
    private final Runnable runnable;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        this.runnable.run();
    }
}
