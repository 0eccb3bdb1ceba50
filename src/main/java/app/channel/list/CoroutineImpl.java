/*
 * Base for a job that is also its own completion. It joins the parent job found in the given
 * context, runs a block in one of several start modes, and turns the final state into onSuccess or
 * onFailure calls. Subclasses override those two hooks.
 */
package app.channel.list;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlinx.coroutines.intrinsics.CancellableKt;

public abstract class CoroutineImpl extends JobBase implements Continuation, ScopeProvider {
    public final CoroutineContext context;

    public CoroutineImpl(CoroutineContext parentContext, boolean active) {
        super(active);
        // The parent link is made before the context is built, and the context then adds this
        // object, so work started under it sees this job as its own.
        this.attachParent((Job) parentContext.get(Job.NONE));

        this.context = parentContext.plus(this);
    }

    @Override
    public final CoroutineContext getCallerContext() {
        return this.context;
    }

    @Override
    public final CoroutineContext getContext() {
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

    public final void startWithMode(int mode, CoroutineImpl receiver, Function2 block) {
        // Mode ordinal 0 hands off to startCoroutineCancellable, and 1 does nothing here.
        // Ordinal 2 builds and intercepts a continuation and resumes it with Unit, 3 runs the
        // block at once on this thread, and any other ordinal throws.
        int modeClass = MessageBuilder.ordinalOf(mode);

        if (modeClass == 0) {
            CancellableKt.startCoroutineCancellable(block, receiver, this, null);
        } else if (modeClass != 1) {
            if (modeClass == 2) {
                Continuation intercepted = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, this);
                Continuation completion = IntrinsicsKt.intercepted(intercepted);
                completion.resumeWith(Unit.INSTANCE);
            } else if (modeClass == 3) {
                Object result;
                try {
                    CoroutineContext context = this.context;
                    // The context is entered around the call and restored in finally, even when
                    // the block throws.
                    Object oldValue = ContextSwitch.enter(context, null);

                    try {
                        TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
                        result = block.invoke(receiver, this);
                    } finally {
                        ContextSwitch.restore(context, oldValue);
                    }
                } catch (Throwable e) {
                    this.resumeWith(ResultKt.createFailure(e));
                    return;
                }

                // When the block returns COROUTINE_SUSPENDED nothing is resumed here. Any other
                // value, or a caught throwable, completes this job immediately.
                if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    this.resumeWith(result);
                }
            } else {
                throw new UnsupportedStateException();
            }
        }
    }

    @Override
    public final void onCancelling(Throwable cause) {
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
