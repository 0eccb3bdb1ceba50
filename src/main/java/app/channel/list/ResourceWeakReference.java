/*
 * Weak reference to an EngineResource, registered with a queue so its clearing can be noticed. It
 * copies the key and the cacheability flag at creation, so both remain readable after the referent
 * is collected. resource starts null.
 */
package app.channel.list;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class ResourceWeakReference extends WeakReference<EngineResource> {
    public final Key key;
    public final boolean isCacheable;

    public Resource resource;

    public ResourceWeakReference(
            Key key, EngineResource referent, ReferenceQueue queue) {
        super(referent, queue);
        Checks.checkNotNull("Argument must not be null", key);
        this.key = key;
        this.isCacheable = referent.isCacheable;
        this.resource = null;
    }
}
