/*
 * Fold step over coroutine context elements that stores each ValueNode, and its value for the
 * state's context, at the state's current index.
 */
package app.channel.list;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ArrayAccumulator extends Lambda implements Function2 {
    public static final ArrayAccumulator INSTANCE = new ArrayAccumulator();

    public ArrayAccumulator() {
        super(2);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        AccumulatorState state = (AccumulatorState) obj;
        Element element = (Element) obj2;
        // Other elements leave the state untouched; returning the same state object lets the fold
        // pass it on to the next element.
        if (element instanceof ValueNode) {
            ValueNode valueNode = (ValueNode) element;
            state.values[state.index] = valueNode.valueFor(state.context);
            state.nodes[state.index++] = valueNode;
        }
        return state;
    }
}
