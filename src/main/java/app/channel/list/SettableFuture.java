/*
 * Completes a future only once, either with a direct value or by following another
 * ListenableFuture. The value field is written through the Futures compare-and-set updater, so
 * only the first successful setter wins. setResult stores a value. setFuture copies a finished
 * future's value, or installs a ReleaseTask forwarder that listens for the other future to
 * complete.
 */
package app.channel.list;

import com.google.common.util.concurrent.ListenableFuture;

public final class SettableFuture extends Futures.AbstractFuture {
    private SettableFuture() {
    }

    public static SettableFuture create() {
        return new SettableFuture();
    }

    public final boolean setResult(Object value) {
        if (value == null) {
            // Null is replaced by Futures.NULL_VALUE because a null field means "unset" to the
            // compare-and-set below.
            value = Futures.NULL_VALUE;
        }
        if (!Futures.valueUpdater.compareAndSet(this, null, value)) {
            return false;
        }
        Futures.complete(this, false);
        return true;
    }

    // Adopts the outcome of the given future, unless this one is already set
    public final boolean setFuture(ListenableFuture listenableFuture) {
        FailureResult failure;
        listenableFuture.getClass();
        Object obj = this.value;
        if (obj == null) {
            if (listenableFuture.isDone()) {
                Object futureValue = Futures.getFutureValue(listenableFuture);
                if (!Futures.valueUpdater.compareAndSet(this, null, futureValue)) {
                    return false;
                }
                Futures.complete(this, false);
                return true;
            }
            ReleaseTask forwarder = new ReleaseTask(this, listenableFuture);
            // While it waits, the forwarder occupies the value slot, so later setResult or
            // setFuture calls fail their compare-and-set.
            if (Futures.valueUpdater.compareAndSet(this, null, forwarder)) {
                try {
                    listenableFuture.addListener(forwarder, DirectExecutor.INSTANCE);
                    return true;
                } catch (Throwable th) {
                    // If registering the listener throws, the forwarder is swapped for a failure
                    // result. The swap succeeds only if the slot still holds this forwarder.
                    try {
                        failure = new FailureResult(th);
                    } catch (Exception | Error unused) {
                        failure = FailureResult.FAILURE;
                    }
                    Futures.valueUpdater.compareAndSet(this, forwarder, failure);
                    return true;
                }
            }
            // After losing the race, the value is read again so that a concurrent cancellation can
            // be passed on below.
            obj = this.value;
        }
        // When this future is already cancelled, the given future is cancelled with the same
        // interrupt flag and false is returned.
        if (obj instanceof CancelledValue) {
            listenableFuture.cancel(((CancelledValue) obj).interrupted);
        }
        return false;
    }
}
