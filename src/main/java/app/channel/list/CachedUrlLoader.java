/*
 * Turns a GlideUrl into LoadData whose HttpUrlFetcher gets the TIMEOUT value read from the encode
 * options. When a UrlCache is present, the first instance of each URL is stored and later equal
 * URLs are swapped for that stored instance. A Factory shares its single 500-entry cache with
 * every loader it creates, and the no-argument constructor builds a loader with no cache.
 */
package app.channel.list;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.util.LruCache;

import java.util.ArrayDeque;

public class CachedUrlLoader implements ModelLoader {
    public static final Option TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    public final UrlCache urlCache;

    public static class Factory implements ModelLoaderFactory {
        public final UrlCache cache = new UrlCache(500);

        @Override
        public final ModelLoader build(MultiModelLoaderFactory multiModelLoaderFactory) {
            return new CachedUrlLoader(this.cache);
        }
    }

    public CachedUrlLoader() {
        this(null);
    }

    @Override
    public final boolean handles(Object obj) {
        return true;
    }

    @Override
    public final ModelLoader.LoadData buildLoadData(Object obj, int width, int height, Options encodeOptions) {
        GlideUrl url = (GlideUrl) obj;
        UrlCache cache = this.urlCache;
        if (cache != null) {
            LruCache sizeLimitedCache = cache.cache;
            UrlCache.Key key = UrlCache.Key.obtain(url);
            Object cached = sizeLimitedCache.get(key);
            // After the lookup, the key goes back to the shared pool under the pool's lock. The
            // put therefore obtains a fresh key instead of reusing one that may already be handed
            // out again.
            ArrayDeque arrayDeque = UrlCache.Key.pool;
            synchronized (arrayDeque) {
                arrayDeque.offer(key);
            }
            GlideUrl cachedUrl = (GlideUrl) cached;
            if (cachedUrl == null) {
                sizeLimitedCache.put(UrlCache.Key.obtain(url), url);
            } else {
                url = cachedUrl;
            }
        }
        return new ModelLoader.LoadData(url, new HttpUrlFetcher(url, ((Integer) encodeOptions.get(TIMEOUT)).intValue()));
    }

    public CachedUrlLoader(UrlCache urlCache) {
        this.urlCache = urlCache;
    }
}
