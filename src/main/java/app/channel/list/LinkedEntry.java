package app.channel.list;

/**
 * One key and value in a LinkedMapBase, linked to its neighbours in insertion order.
 */
public final class LinkedEntry {
    public final Object key;
    public final Object value;
    public LinkedEntry next;
    public LinkedEntry previous;

    public LinkedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
