package app.channel.list;

/**
 * A stream of values delivered to a collector; collect may suspend, taking the continuation to
 * resume with and returning COROUTINE_SUSPENDED.
 */
public interface Flow {
    Object collect(Object collector, Object continuation);
}
