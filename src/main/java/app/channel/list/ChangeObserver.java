package app.channel.list;

/**
 * Told that something it watches has changed.
 */
public interface ChangeObserver {
    void onChange();
}
