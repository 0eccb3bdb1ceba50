package app.channel.list;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per key. A caller registers as a holder of the key's entry under this object's monitor
 * and then takes the entry's lock; release unlocks it and gives the entry back to the pool once no
 * holder is left.
 */
public final class KeyedLocks {
    public final Map locks = new HashMap();
    public final EntryPool pool = new EntryPool();

    public final void release(String key) {
        Entry entry;
        synchronized (this) {
            entry = (Entry) this.locks.get(key);
            if (entry == null || entry.holders < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, key: " + key);
            }
            entry.holders--;
            if (entry.holders == 0) {
                this.locks.remove(key);
                this.pool.offer(entry);
            }
        }
        entry.lock.unlock();
    }

    /**
     * The lock of one key and the number of callers holding or waiting for it.
     */
    public static final class Entry {
        public final Lock lock = new ReentrantLock();
        public int holders;
    }

    /**
     * Keeps up to ten unused entries for reuse.
     */
    public static final class EntryPool {
        private final ArrayDeque entries = new ArrayDeque();

        public final Entry obtain() {
            Entry entry;
            synchronized (this.entries) {
                entry = (Entry) this.entries.poll();
            }
            return entry != null ? entry : new Entry();
        }

        public final void offer(Entry entry) {
            synchronized (this.entries) {
                if (this.entries.size() < 10) {
                    this.entries.offer(entry);
                }
            }
        }
    }
}
