/*
 * Sizes entries with Resource.getSize, hands evicted values to the recycler of the attached
 * Engine, and shrinks when trimMemory gets a high enough level.
 */
package app.channel.list;

import android.content.ComponentCallbacks2;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.LruCache;

/**
 * A size-bounded cache that hands evicted resources to the engine's recycler.
 */
public final class CacheSizeTracker extends LruCache {

  /**
   * Set after construction; while it is null, evicted resources are not recycled.
   */
  public Engine engine;

  public CacheSizeTracker(long size) {
    super(size);
  }

  @Override
  public int getSize(Object obj) {
    Resource bitmapResource = (Resource) obj;
    // A null value still counts as size 1.
    if (bitmapResource == null) {
      return 1;
    }
    return bitmapResource.getSize();
  }

  @Override
  public void onItemEvicted(Object key, Object value) {
    Key key1 = (Key) key;
    Resource bitmapResource = (Resource) value;
    Engine engine = this.engine;
    if (engine == null || bitmapResource == null) {
      return;
    }
    engine.onResourceRemoved(bitmapResource);
  }

  public void trimMemory(int level) {
    // A level of 40 or above empties the cache; 20 to 39, or exactly 15, trims to half of maxSize,
    // e.g. 64 MB down to 32 MB; other levels change nothing.
    if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
      trimToSize(0L);
    } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
      long maxSize;
      synchronized (this) {
        // maxSize is read while holding this object's monitor, and trimToSize runs after the
        // monitor is released.
        maxSize = getMaxSize();
      }
      trimToSize(maxSize / 2);
    }
  }

}
