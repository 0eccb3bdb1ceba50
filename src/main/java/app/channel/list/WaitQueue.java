package app.channel.list;

/**
 * A value with the threads and listeners waiting for it. A WaitQueueHelper changes the three
 * fields atomically.
 */
public class WaitQueue {
    public volatile Object value;
    public volatile WaitNode waiters;
    public volatile ListenerNode listeners;

    /**
     * One waiting thread, linked to the next.
     */
    public static final class WaitNode {
        public volatile Thread thread;
        public volatile WaitNode next;
    }

    /**
     * Compare-and-set and lazy-set operations on the fields of WaitQueue and WaitNode.
     */
    public abstract static class WaitQueueHelper {
        public WaitQueueHelper(int unused) {
        }

        public abstract boolean casTail(WaitQueue waitQueue, Object expect, Object update);

        public abstract boolean casNextNode(WaitQueue waitQueue, WaitNode expect, WaitNode update);

        public abstract boolean casWaiter(WaitQueue waitQueue, ListenerNode expect, ListenerNode update);

        public abstract void lazySetNext(WaitNode waitNode, WaitNode next);

        public abstract void lazySetThread(WaitNode waitNode, Thread thread);
    }
}
