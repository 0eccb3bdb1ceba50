package app.channel.list;

import com.bumptech.glide.GlideContext;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.DiskCache;

/**
 * What one image load works with: where its disk cache is, its signature, the size, options and
 * priority asked for, and the resource and transcode classes a load path must produce.
 */
public final class LoadContext {
    public final DiskCacheProvider diskCacheProvider;
    public final GlideContext appContext;
    public final Key signature;
    public final int width;
    public final int height;
    public final Options options;
    public final Priority priority;
    public final Class resourceClass;
    public final Class transcodeClass;

    public LoadContext(DiskCacheProvider diskCacheProvider, GlideContext appContext, Key signature, int width,
            int height, Options options, Priority priority, Class resourceClass, Class transcodeClass) {
        this.diskCacheProvider = diskCacheProvider;
        this.appContext = appContext;
        this.signature = signature;
        this.width = width;
        this.height = height;
        this.options = options;
        this.priority = priority;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
    }

    /**
     * The load path that decodes dataClass into this load's resource and transcode classes, or null
     * when there is none.
     */
    public Object findLoadPath(Class dataClass) {
        return this.appContext.getRegistry().getLoadPath(dataClass, this.resourceClass, this.transcodeClass);
    }

    /**
     * Gives the disk cache a load reads from.
     */
    public interface DiskCacheProvider {
        DiskCache getDiskCache();
    }
}
