package app.channel.list;

import kotlin.coroutines.CoroutineContext;

/**
 * Enters a context around a call: every ValueNode of the context sets its value, and restore puts
 * the old values back in reverse order.
 */
public final class ContextSwitch {
    private ContextSwitch() {
    }

    public static Object enter(CoroutineContext context, Object unused) {
        // ArrayAccumulator needs one slot per ValueNode, so they are counted first.
        int count = context.fold(0, (n, element) -> element instanceof ValueNode ? n + 1 : n);
        return context.fold(new AccumulatorState(context, count), ArrayAccumulator.INSTANCE);
    }

    public static void restore(CoroutineContext context, Object oldState) {
        AccumulatorState state = (AccumulatorState) oldState;
        for (int i = state.index - 1; i >= 0; i--) {
            state.nodes[i].restoreValue(context, state.values[i]);
        }
    }
}
