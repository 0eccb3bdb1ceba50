package app.channel.list;

/**
 * A listener waiting in a WaitQueue.
 */
public final class ListenerNode {
}
