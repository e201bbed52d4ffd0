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

    public CountingThreadFactory(String str) {
        Preconditions.checkNotNull(str, "Name must not be null");
        this.prefix = str;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.delegate.newThread(new PriorityRunnable(runnable, Process.THREAD_PRIORITY_DEFAULT));
        String str = this.prefix;
        int andIncrement = this.count.getAndIncrement();
        // Thread names look like "prefix[n]"
        StringBuilder stringBuilder = new StringBuilder(str.length() + 13);
        stringBuilder.append(str);
        stringBuilder.append("[");
        stringBuilder.append(andIncrement);
        stringBuilder.append("]");
        newThread.setName(stringBuilder.toString());
        return newThread;
    }
}
