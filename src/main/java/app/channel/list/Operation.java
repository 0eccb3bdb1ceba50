package app.channel.list;

/**
 * An operation that reports its progress to the listeners added to it.
 */
public interface Operation {
    void addListener(ActionListener listener);

    void removeListener(ActionListener listener);
}
