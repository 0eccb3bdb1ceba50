/*
 * File cache over DiskLruCache keyed by safe strings derived from Glide keys. put serializes
 * writers of one key with a reference-counted KeyedLocks entry and stores only keys not yet
 * cached; fileFor reads without that lock and turns misses and I/O failures into null.
 * getDiskCache opens the cache lazily, and clear deletes it and drops the instance.
 */
package app.channel.list;

import android.util.Log;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public final class DiskCacheWrapper implements FileCache {
    public final SafeKeyGenerator keyGenerator;
    public final KeyedLocks keyLocks;
    public DiskLruCache diskCache;
    public final long maxSize;
    public final File directory;

    public DiskCacheWrapper(File file) {
        this.keyLocks = new KeyedLocks();
        this.directory = file;
        // 262144000 bytes is 250 MiB, the most the opened DiskLruCache may hold.
        this.maxSize = 262144000L;
        this.keyGenerator = new SafeKeyGenerator();
    }

    @Override // app.channel.list.FileCache
    public final void put(Key cacheKey, CacheEntry cacheEntry) {
        String safeKey = this.keyGenerator.getSafeKey(cacheKey);
        KeyedLocks keyLocks = this.keyLocks;
        KeyedLocks.Entry entry;
        // The map lookup and holder count change under the KeyedLocks monitor, so concurrent puts
        // of one key get the same entry and holders counts each of them.
        synchronized (keyLocks) {
            entry = (KeyedLocks.Entry) keyLocks.locks.get(safeKey);
            if (entry == null) {
                entry = keyLocks.pool.obtain();
                keyLocks.locks.put(safeKey, entry);
            }
            entry.holders++;
        }
        // Held until the finally, so a second put of the same key waits and then finds the entry
        // already stored and skips the write.
        entry.lock.lock();
        try {
            if (Log.isLoggable("DiskLruCacheWrapper", Log.VERBOSE)) {
                Objects.toString(cacheKey);
            }
            try {
                DiskLruCache diskCache = getDiskCache();
                if (diskCache.get(safeKey) == null) {
                    DiskLruCache.Editor editor = diskCache.edit(safeKey);
                    if (editor == null) {
                        throw new IllegalStateException("Had two simultaneous puts for: ".concat(safeKey));
                    }
                    try {
                        File file = editor.getFile(0);
                        // The edit is committed only when the encoder reports success; otherwise
                        // the abort below discards the partial file.
                        if (((EncoderCallback) cacheEntry.encoder).encode(cacheEntry.data, file, (Options) cacheEntry.options)) {
                            editor.commit();
                        }
                    } catch (Throwable e) {
                        editor.abortUnlessCommitted();
                        throw e;
                    }
                    editor.abortUnlessCommitted();
                }
            } catch (IOException unused) {
                // a failed cache write is not fatal
            }
        } finally {
            // In the finally so the key's lock is handed back through KeyedLocks even when put
            // throws.
            this.keyLocks.release(safeKey);
        }
    }

    @Override // app.channel.list.FileCache
    public final File fileFor(Key cacheKey) {
        File file = null;
        String safeKey = this.keyGenerator.getSafeKey(cacheKey);
        if (Log.isLoggable("DiskLruCacheWrapper", Log.VERBOSE)) {
            Objects.toString(cacheKey);
        }
        try {
            DiskLruCache.Value value = getDiskCache().get(safeKey);
            if (value != null) {
                file = value.getFile(0);
            }
        } catch (IOException unused) {
            // treated as a cache miss
        }
        return file;
    }

    public final synchronized DiskLruCache getDiskCache() throws IOException {
        if (this.diskCache == null) {
            // Version 1 with one value per entry, which is why put and fileFor use file index 0.
            this.diskCache = DiskLruCache.open(this.directory, 1, 1, this.maxSize);
        }
        return this.diskCache;
    }

    @Override // app.channel.list.FileCache
    public final synchronized void clear() {
        try {
            try {
                // Closes the cache and deletes its files.
                getDiskCache().delete();
            } catch (IOException unused) {
                // clearing is best effort
            }
        } finally {
            // Dropped even if delete failed, so the next getDiskCache opens a fresh cache in the
            // same directory.
            resetDiskCache();
        }
    }

    public final synchronized void resetDiskCache() {
        this.diskCache = null;
    }
}
