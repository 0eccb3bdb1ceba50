package app.channel.list;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * A job stored in a coroutine context under Job.NONE. It may be linked to a parent job, completes
 * once with a final state, reports a failed state to onCancelling and then hands the state to
 * onStateResult.
 */
public abstract class JobBase implements Job {
    public static final AtomicReferenceFieldUpdater<JobBase, ParentLink> PARENT_LINK =
            AtomicReferenceFieldUpdater.newUpdater(JobBase.class, ParentLink.class, "parentLink");

    public volatile ParentLink parentLink;
    public final boolean active;
    public volatile boolean completed;
    public volatile Object state;

    public JobBase(boolean active) {
        this.active = active;
    }

    /**
     * Links this job to its parent. Only a JobBase parent is linked, so the chain of parents can be
     * walked; a null parent leaves the link empty.
     */
    public final void attachParent(Job parent) {
        if (parent instanceof JobBase) {
            PARENT_LINK.set(this, new ParentLinkNode((JobBase) parent));
        }
    }

    /**
     * Completes this job with the given state and returns it. A job completes only once.
     */
    public final Object tryComplete(Object proposedState) {
        synchronized (this) {
            if (this.completed) {
                throw new IllegalStateException("Job " + this + " is already complete");
            }
            this.state = proposedState;
            this.completed = true;
        }
        if (proposedState instanceof FailedResult) {
            onCancelling(((FailedResult) proposedState).cause);
        }
        onStateResult(proposedState);
        return proposedState;
    }

    public void afterResume(Object state) {
    }

    public String nameString() {
        return "Job was cancelled";
    }

    public void onCancelling(Throwable cause) {
    }

    public void onStateResult(Object state) {
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isCancellable() {
        return false;
    }

    @Override
    public void cancel(CancellationException cause) {
        if (!this.completed) {
            tryComplete(new FailedResult(cause != null ? cause : new CancellationException(nameString()), false));
        }
    }

    @Override
    public boolean isActive() {
        return this.active && !this.completed;
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return Job.NONE;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
