/*
 * Implements Future by forwarding every call to the future returned by innerFuture(), which
 * subclasses supply. It is called afresh in each method, so if it returned different objects,
 * cancel and get would reach different futures. Only cancel and delegate can be overridden.
 */
package app.channel.list;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class DelegatingFuture extends AbstractFutureBase implements Future {
    public abstract Future innerFuture();

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.innerFuture().cancel(mayInterruptIfRunning);
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        return this.innerFuture().get();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.innerFuture().get(timeout, unit);
    }

    @Override
    public final boolean isCancelled() {
        return this.innerFuture().isCancelled();
    }

    @Override
    public final boolean isDone() {
        return this.innerFuture().isDone();
    }

    @Override
    public Object delegate() {
        return this.innerFuture();
    }
}
