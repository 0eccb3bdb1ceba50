package app.channel.list;

/**
 * Base of a future that forwards to another object, which delegate returns.
 */
public abstract class AbstractFutureBase {
    public abstract Object delegate();
}
