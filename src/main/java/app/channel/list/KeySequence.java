package app.channel.list;

/**
 * A sequence of int keys, read by position.
 */
public interface KeySequence {
    int keyAt(int index);
}
