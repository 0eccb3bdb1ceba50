package app.channel.list;

/**
 * What owns a BufferState.
 */
public class BufferOwner {
}
