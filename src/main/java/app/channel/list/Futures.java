/*
 * Implements a small ListenableFuture. All of its outcome lives in one volatile value field, which
 * is changed by compare-and-set through valueUpdater. The future's own monitor guards the listener
 * lists and the waits in get. cancel swaps a pending value for a CancelledValue and then calls
 * complete, which wakes the waiting threads and hands each queued listener to its executor.
 * getFutureValue turns the outcome of any ListenableFuture into the same stored encoding.
 */
package app.channel.list;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The parts of a future completed by hand. Its value is null while pending and then holds the
 * result (NULL_VALUE for null), a FailureResult or a CancelledValue; while it follows another
 * future it holds the ReleaseTask that will copy that future's outcome.
 */
public final class Futures {
    /**
     * A result of null is stored as this marker, because a null value field means the future is
     * still pending.
     */
    public static final Object NULL_VALUE = new Object();
    /**
     * The field name "value" must match the volatile field in AbstractFuture, or creating the
     * updater fails when the class is initialised.
     */
    public static final AtomicReferenceFieldUpdater<AbstractFuture, Object> valueUpdater =
            AtomicReferenceFieldUpdater.newUpdater(AbstractFuture.class, Object.class, "value");

    private Futures() {
    }

    public abstract static class AbstractFuture implements ListenableFuture {
        public volatile Object value;
        /**
         * listeners and executors are parallel lists: entry i of one belongs with entry i of the
         * other, so they are always added and drained together.
         */
        public final ArrayList listeners = new ArrayList();
        public final ArrayList executors = new ArrayList();

        @Override
        public final boolean isDone() {
            Object v = this.value;
            // A ReleaseTask is non-null but still pending, so it does not count as done.
            return v != null && !(v instanceof ReleaseTask);
        }

        @Override
        public final boolean isCancelled() {
            return this.value instanceof CancelledValue;
        }

        @Override
        public final boolean cancel(boolean mayInterruptIfRunning) {
            Object v = this.value;
            // Only a pending value (null or ReleaseTask) can be cancelled. If another thread
            // completes or cancels first, the compare-and-set fails and cancel returns false,
            // leaving that outcome in place.
            if ((v == null || v instanceof ReleaseTask)
                    && valueUpdater.compareAndSet(this, v, new CancelledValue(mayInterruptIfRunning))) {
                // A future this one was following is cancelled with it.
                if (v instanceof ReleaseTask) {
                    ((ReleaseTask) v).token.cancel(mayInterruptIfRunning);
                }
                // complete runs only after the CancelledValue is stored, so woken waiters and
                // listeners already see the final value.
                complete(this, mayInterruptIfRunning);
                return true;
            }
            return false;
        }

        @Override
        public final Object get() throws InterruptedException, ExecutionException {
            synchronized (this) {
                // The loop checks again after every wake-up, because wait can return spuriously.
                // Holding the monitor pairs this wait with the notifyAll in complete.
                while (!isDone()) {
                    wait();
                }
            }
            return doneValue(this.value);
        }

        @Override
        public final Object get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            // The deadline is fixed once, so waits that resume after a spurious wake-up use only
            // the time left: a 2 s timeout woken after 0.5 s waits the remaining 1.5 s.
            long deadline = System.nanoTime() + unit.toNanos(timeout);
            synchronized (this) {
                while (!isDone()) {
                    long left = deadline - System.nanoTime();
                    if (left <= 0) {
                        throw new TimeoutException();
                    }
                    TimeUnit.NANOSECONDS.timedWait(this, left);
                }
            }
            return doneValue(this.value);
        }

        @Override
        public final void addListener(Runnable listener, Executor executor) {
            synchronized (this) {
                // The check and the add happen under the same lock that complete takes after the
                // value is set. A listener is therefore either queued before complete drains the
                // lists or run directly below, and is never lost.
                if (!isDone()) {
                    this.listeners.add(listener);
                    this.executors.add(executor);
                    return;
                }
            }
            // The listener runs outside the lock, so its code cannot block other callers of this
            // future.
            executor.execute(listener);
        }

        /**
         * Decodes the stored form: a CancelledValue throws CancellationException, a FailureResult
         * throws ExecutionException wrapping its cause, and NULL_VALUE becomes null.
         */
        private static Object doneValue(Object v) throws ExecutionException {
            if (v instanceof CancelledValue) {
                throw new CancellationException("Task was cancelled.");
            }
            if (v instanceof FailureResult) {
                throw new ExecutionException(((FailureResult) v).cause);
            }
            return v == NULL_VALUE ? null : v;
        }
    }

    /**
     * Wakes the threads waiting in get and runs the listeners once the value is final. Nothing
     * here runs a task, so the interrupt flag has nothing to interrupt.
     */
    public static void complete(AbstractFuture future, boolean mayInterruptIfRunning) {
        ArrayList listeners;
        ArrayList executors;
        // The lists are copied and cleared under the lock but run outside it, so a listener that
        // calls back into this future cannot deadlock.
        synchronized (future) {
            future.notifyAll();
            listeners = new ArrayList(future.listeners);
            executors = new ArrayList(future.executors);
            future.listeners.clear();
            future.executors.clear();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((Executor) executors.get(i)).execute((Runnable) listeners.get(i));
        }
    }

    /**
     * The value a finished future holds, in the form stored in AbstractFuture.value.
     */
    public static Object getFutureValue(ListenableFuture future) {
        // An AbstractFuture already stores this encoding, so its field is returned as it is.
        if (future instanceof AbstractFuture) {
            return ((AbstractFuture) future).value;
        }
        try {
            // For any other future this blocks until it finishes, then encodes the outcome. An
            // interrupt or other throwable also becomes a FailureResult.
            Object v = future.get();
            return v == null ? NULL_VALUE : v;
        } catch (ExecutionException e) {
            return new FailureResult(e.getCause());
        } catch (CancellationException e) {
            return new CancelledValue(false);
        } catch (Throwable t) {
            return new FailureResult(t);
        }
    }
}
