package app.channel.list;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Final state of a job that failed with cause. HANDLED reads and sets whether the failure was
 * handled (1) or not (0).
 */
public class FailedResult {
    public static final AtomicIntegerFieldUpdater<FailedResult> HANDLED =
            AtomicIntegerFieldUpdater.newUpdater(FailedResult.class, "handled");

    public final Throwable cause;
    public volatile int handled;

    public FailedResult(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled ? 1 : 0;
    }
}
