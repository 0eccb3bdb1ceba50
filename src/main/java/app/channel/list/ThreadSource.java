package app.channel.list;

/**
 * Gives a thread.
 */
public abstract class ThreadSource {
    public abstract Thread getThread();
}
