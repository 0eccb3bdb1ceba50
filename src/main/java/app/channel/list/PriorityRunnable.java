package app.channel.list;

import android.os.Process;

/**
 * Runs a task at a thread priority picked by kind: kind 1 runs it at background priority, any
 * other kind at the priority the thread has.
 */
public final class PriorityRunnable implements Runnable {
    public final int kind;
    public final Runnable task;

    public PriorityRunnable(int kind, Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1:
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                break;
        }
        this.task.run();
    }
}
