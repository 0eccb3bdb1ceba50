/*
 * Saved state for a suspended Flow.collect call. It stores the resumed result, keeps the label,
 * and re-enters collect with itself so execution continues from the saved step.
 */
package app.channel.list;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectStateContinuation extends ContinuationImpl {
    public CollectState collectState;
    public final Flow flow;
    public int label;
    public Object result;

    public CollectStateContinuation(Flow flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this entry into collect as a resumption, not a first call.
        this.label |= Integer.MIN_VALUE;
        return this.flow.collect(null, this);
    }
}
