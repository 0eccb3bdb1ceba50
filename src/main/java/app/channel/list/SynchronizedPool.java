/*
 * An object pool that runs the base pool's acquire and release under one private lock, so only one
 * thread changes the pool at a time.
 */
package app.channel.list;

import androidx.core.util.Pools;

public final class SynchronizedPool extends Pools.SimplePool {
    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public final boolean release(Object instance) {
        boolean release;
        // The null check runs before the lock is taken, so a null instance fails without ever
        // locking.
        Checks.checkNotNull("instance", instance);
        synchronized (this.lock) {
            release = super.release(instance);
        }
        return release;
    }

    @Override
    public final Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }
}
