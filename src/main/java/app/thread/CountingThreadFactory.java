/*
 * Creates threads through the platform's default factory, each wrapped in PriorityRunnable and
 * named with the prefix plus a per-factory counter.
 */
package app.thread;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.util.Preconditions;

public class CountingThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();
    private final ThreadFactory delegate = Executors.defaultThreadFactory();
    private final String prefix;

    public CountingThreadFactory(String prefix) {
        Preconditions.checkNotNull(prefix, "Name must not be null");
        this.prefix = prefix;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.delegate.newThread(new PriorityRunnable(runnable, Process.THREAD_PRIORITY_DEFAULT));
        // getAndIncrement returns the value before incrementing, so the first thread is prefix[0],
        // then prefix[1], and concurrent calls never share a number.
        int number = this.count.getAndIncrement();
        // Thread names look like "prefix[n]"
        newThread.setName(this.prefix + "[" + number + "]");
        return newThread;
    }
}
