package app.channel.list;

/**
 * One way of serving a load: startNext starts the next candidate and returns whether one
 * started; cancel stops the load in progress.
 */
public interface Generator {
    boolean startNext();

    void cancel();
}
