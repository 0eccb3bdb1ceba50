package app.channel.list;

/**
 * A service that can be started and stopped.
 */
public interface ServiceHandle {
    void start();

    void stop();
}
