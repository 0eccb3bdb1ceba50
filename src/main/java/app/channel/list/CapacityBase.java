package app.channel.list;

/**
 * Base of a container with a fixed capacity.
 */
public class CapacityBase {
    public final int capacity;

    public CapacityBase(int capacity) {
        this.capacity = capacity;
    }
}
