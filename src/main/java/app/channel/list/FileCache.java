package app.channel.list;

import com.bumptech.glide.load.Key;

import java.io.File;

/**
 * A cache of files by key: put writes an entry, fileFor finds its file, clear empties the cache.
 */
public interface FileCache {
    void put(Key key, CacheEntry entry);

    File fileFor(Key key);

    void clear();
}
