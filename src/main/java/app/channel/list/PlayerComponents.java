/*
 * Groups load, image, cache, threading, download and monitoring components in public mutable
 * fields. The constructor fills only optionsMap, featureFlags, level 4 and an OptionsFactory built
 * with 6, so every other field stays null until something assigns it. Builder and Holder have no
 * members.
 */
package app.channel.list;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

import java.util.List;

public final class PlayerComponents {
    public final ArrayMap optionsMap = new ArrayMap();
    public final FeatureFlags featureFlags = new FeatureFlags();
    public final int level;
    public final OptionsFactory optionsFactory;

    public PlayerComponents() {
        level = 4;
        optionsFactory = new OptionsFactory(6);
    }

    public Engine engine;
    public BitmapPool bitmapPool;
    public CacheSizeTracker cacheSizeTracker;
    public ArrayPool arrayPool;
    public TaskExecutor executor;
    public TaskExecutor secondExecutor;
    public DiskCache.Factory diskCacheFactory;
    public MemorySizeCalculator sizeCalculator;
    public ConnectivityMonitorFactory monitorFactory;
    public TaskExecutor thirdExecutor;
    public List items;

    public static final class Builder {
    }

    public static final class Holder {
    }
}
