package app.channel.list;

/**
 * What ArrayAccumulator collects while folding a context: each ValueNode and the old value it
 * returned, at the same index.
 */
public final class AccumulatorState {
    public final Object context;
    public final Object[] values;
    public final ValueNode[] nodes;
    public int index;

    public AccumulatorState(Object context, int count) {
        this.context = context;
        this.values = new Object[count];
        this.nodes = new ValueNode[count];
    }
}
