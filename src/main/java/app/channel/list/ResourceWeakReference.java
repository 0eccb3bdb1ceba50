package app.channel.list;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Copies the key and cacheability out of the referent, so both stay readable after the resource is
 * collected and this reference is queued.
 */
public final class ResourceWeakReference extends WeakReference<EngineResource> {
    public final CacheKey key;
    public final boolean isCacheable;

    public Resource request;

    public ResourceWeakReference(
            CacheKey key, EngineResource referent, ReferenceQueue queue) {
        super(referent, queue);
        Preconditions.checkNotNull("Argument must not be null", key);
        this.key = key;
        this.isCacheable = referent.isCacheable;
        this.request = null;
    }
}
