/*
 * Provides the WaitQueue helper's atomic operations through reflective field updaters that the
 * caller passes in: compare-and-set on the queue's tail, head and waiter fields, and lazy writes
 * on a node's next and thread fields.
 */
package app.channel.list;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class WaitQueueUpdaters extends WaitQueue.WaitQueueHelper {
    public final AtomicReferenceFieldUpdater<WaitQueue, Object> tailUpdater;
    public final AtomicReferenceFieldUpdater<WaitQueue, WaitQueue.WaitNode> headUpdater;
    public final AtomicReferenceFieldUpdater<WaitQueue.WaitNode, WaitQueue.WaitNode> nextUpdater;
    public final AtomicReferenceFieldUpdater<WaitQueue.WaitNode, Thread> threadUpdater;
    public final AtomicReferenceFieldUpdater<WaitQueue, ListenerNode> waiterUpdater;

    /**
     * Every updater comes from the caller and is stored unchanged; this class creates none itself.
     */
    public WaitQueueUpdaters(AtomicReferenceFieldUpdater<WaitQueue.WaitNode, Thread> threadUpdater, AtomicReferenceFieldUpdater<WaitQueue.WaitNode, WaitQueue.WaitNode> nextUpdater, AtomicReferenceFieldUpdater<WaitQueue, WaitQueue.WaitNode> headUpdater, AtomicReferenceFieldUpdater<WaitQueue, ListenerNode> waiterUpdater, AtomicReferenceFieldUpdater<WaitQueue, Object> tailUpdater) {
        super(0);
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.waiterUpdater = waiterUpdater;
        this.tailUpdater = tailUpdater;
    }

    /**
     * Repeats compareAndSet while the field still holds expect; example: field B, expect A gives
     * one failed attempt and then false.
     */
    @Override
    public final boolean casTail(WaitQueue waitQueue, Object expect, Object update) {
        AtomicReferenceFieldUpdater<WaitQueue, Object> updater;
        do {
            updater = this.tailUpdater;
            if (updater.compareAndSet(waitQueue, expect, update)) {
                return true;
            }
        } while (updater.get(waitQueue) == expect);
        return false;
    }

    @Override
    public final boolean casNextNode(WaitQueue waitQueue, WaitQueue.WaitNode expect, WaitQueue.WaitNode update) {
        AtomicReferenceFieldUpdater<WaitQueue, WaitQueue.WaitNode> updater;
        do {
            updater = this.headUpdater;
            if (updater.compareAndSet(waitQueue, expect, update)) {
                return true;
            }
        } while (updater.get(waitQueue) == expect);
        return false;
    }

    /**
     * Same retry rule as casTail, applied to the queue's waiter field.
     */
    @Override
    public final boolean casWaiter(WaitQueue waitQueue, ListenerNode expect, ListenerNode update) {
        AtomicReferenceFieldUpdater<WaitQueue, ListenerNode> updater;
        do {
            updater = this.waiterUpdater;
            if (updater.compareAndSet(waitQueue, expect, update)) {
                return true;
            }
        } while (updater.get(waitQueue) == expect);
        return false;
    }

    /**
     * lazySet is an ordered write that skips a full volatile fence, so other threads may see the
     * new next link later.
     */
    @Override
    public final void lazySetNext(WaitQueue.WaitNode waitNode, WaitQueue.WaitNode next) {
        this.nextUpdater.lazySet(waitNode, next);
    }

    /**
     * Same lazy ordered write, applied to the node's thread field.
     */
    @Override
    public final void lazySetThread(WaitQueue.WaitNode waitNode, Thread thread) {
        this.threadUpdater.lazySet(waitNode, thread);
    }
}
