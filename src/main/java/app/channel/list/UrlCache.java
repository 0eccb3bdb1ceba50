package app.channel.list;

import com.bumptech.glide.util.LruCache;

import java.util.ArrayDeque;

/**
 * A size-limited cache of model URLs. Its lookup keys are taken from a shared pool and given back
 * after use.
 */
public final class UrlCache {
    public final LruCache cache;

    public UrlCache(int size) {
        this.cache = new LruCache(size);
    }

    /**
     * A lookup key for one model; equal models give equal keys.
     */
    public static final class Key {
        public static final ArrayDeque pool = new ArrayDeque(0);
        public Object model;

        public static Key obtain(Object model) {
            Key key;
            synchronized (pool) {
                key = (Key) pool.poll();
            }
            if (key == null) {
                key = new Key();
            }
            key.model = model;
            return key;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Key && this.model.equals(((Key) obj).model);
        }

        @Override
        public int hashCode() {
            return this.model.hashCode();
        }
    }
}
