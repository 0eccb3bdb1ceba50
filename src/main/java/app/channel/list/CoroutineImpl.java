/*
 * Base for a job that is also its own completion. It joins the parent job found in the given
 * context, runs a block in one of several start modes, and turns the final state into onSuccess or
 * onFailure calls. Subclasses override those two hooks.
 */
package app.channel.list;

public abstract class CoroutineImpl extends JobBase implements Completion, ScopeProvider {
    public final ExecutionContext context;

    public CoroutineImpl(ExecutionContext parentContext, boolean active) {
        super(active);
        // The parent link is made before the context is built, and the context then adds this
        // object, so work started under it sees this job as its own.
        this.attachParent((TaskHandle) parentContext.get(TaskHandle.KEY));

        this.context = parentContext.plus(this);
    }

    @Override
    public final ExecutionContext getCallerContext() {
        return this.context;
    }

    @Override
    public final ExecutionContext getContext() {
        return this.context;
    }

    @Override
    public final String nameString() {
        return getClass().getSimpleName().concat(" was cancelled");
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable exception = Outcome.exceptionOf(result);
        // A failure is wrapped as a FailedResult with the flag false. A WAITING answer from
        // tryComplete means completion is still pending, so afterResume is skipped.
        Object state = exception != null ? new FailedResult(exception, false) : result;
        Object parentState = this.tryComplete(state);

        if (parentState == JobStates.WAITING) {
            return;
        }
        this.afterResume(parentState);
    }

    public final void startWithMode(int mode, CoroutineImpl receiver, Operation block) {
        // Mode ordinal 0 hands off to CoroutineHelpers.startCancellable, and 1 does nothing here.
        // Ordinal 2 builds and intercepts a continuation and resumes it with Unit, 3 runs the
        // block at once on this thread, and any other ordinal throws.
        int modeClass = MessageBuilder.ordinalOf(mode);

        if (modeClass == 0) {
            CoroutineHelpers.startCancellable(block, receiver, this);
        } else if (modeClass != 1) {
            if (modeClass == 2) {
                Completion intercepted = Continuations.create(receiver, this, block);
                Completion completion = Continuations.intercept(intercepted);
                int marker = Outcome.MARKER;
                completion.resumeWith(UnitValue.INSTANCE);
            } else if (modeClass == 3) {
                Object result;
                try {
                    ExecutionContext context = this.context;
                    // The context is entered around the call and restored in finally, even when
                    // the block throws.
                    Object oldValue = ContextSwitch.enter(context, null);

                    try {
                        TypeChecks.checkArity(2, block);
                        result = block.invoke(receiver, this);
                    } finally {
                        ContextSwitch.restore(context, oldValue);
                    }
                } catch (Throwable e) {
                    int marker = Outcome.MARKER;
                    this.resumeWith(CoroutineHelpers.wrapFailure(e));
                    return;
                }

                // When the block returns COROUTINE_SUSPENDED nothing is resumed here. Any other
                // value, or a caught throwable, completes this job immediately.
                if (result != SuspendSignal.COROUTINE_SUSPENDED) {
                    int marker = Outcome.MARKER;
                    this.resumeWith(result);
                }
            } else {
                throw new UnsupportedStateException();
            }
        }
    }

    @Override
    public final void onCancelling(CompletionFailure cause) {
        JobStates.handleException(this.context, cause);
    }

    public void onFailure(Throwable cause, boolean handled) {
    }

    public void onSuccess(Object result) {
    }

    @Override
    public final void onStateResult(Object state) {
        if (state instanceof FailedResult) {
            FailedResult complete = (FailedResult) state;
            // A nonzero HANDLED value on the failed state is passed on as true.
            boolean handled = FailedResult.HANDLED.get(complete) != 0;
            this.onFailure(complete.cause, handled);
        } else {
            this.onSuccess(state);
        }
    }
}
