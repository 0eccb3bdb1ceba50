/*
 * Continuation frame for a suspending Flow.collect call, with fields for values carried across
 * suspension; resuming stores the result in savedState, marks stateBits and calls flow.collect
 * again with this frame.
 */
package app.channel.list;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class CollectContinuation extends ContinuationImpl {
    public Flow collector;
    public ReceiveChannel emitter;
    public ContinuationState result;
    public Emission pending;
    public Object savedState;
    public final Flow flow;
    public Object value;
    public int stateBits;

    public CollectContinuation(Flow flow, Continuation completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.savedState = result;
        // The sign bit is the Kotlin state-machine mark that this frame is being resumed, not
        // newly created.
        this.stateBits |= Integer.MIN_VALUE;
        this.flow.collect(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
