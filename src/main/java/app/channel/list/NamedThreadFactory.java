/*
 * Creates threads that all carry one fixed name, choosing how to build them by kind: kind 0 builds
 * a thread at the highest priority, while kind 1 and every other value build plain threads, as
 * Util's single-thread executors do.
 */
package app.channel.list;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final String threadName;

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                Thread thread = new Thread(runnable, threadName);
                // Priority 10 is Thread.MAX_PRIORITY, so kind 0 threads ask for the highest
                // scheduling priority.
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            case 1:
                return new Thread(runnable, threadName);
            default:
                return new Thread(runnable, threadName);
        }
    }

    public NamedThreadFactory(String threadName, int kind) {
        this.kind = kind;
        this.threadName = threadName;
    }
}
