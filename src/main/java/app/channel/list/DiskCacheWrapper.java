package app.channel.list;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Disk cache limited to 262144000 bytes, which is 250 × 1024 × 1024 (250 MiB). It opens lazily on
 * first use.
 */
public final class DiskCacheWrapper implements FileCache {
    public final SafeKeyGenerator keyGenerator;
    public final KeyedLocks keyLocks;
    public DiskLruCache diskCache;
    public final long maxSize;
    public final File directory;

    public DiskCacheWrapper(File file) {
        KeyedLocks keyedLocks = new KeyedLocks();
        this.keyLocks = keyedLocks;
        this.directory = file;
        this.maxSize = 262144000L;
        this.keyGenerator = new SafeKeyGenerator();
    }

    @Override // app.channel.list.FileCache
    public final void put(CacheKey cacheKey, CacheEntry cacheEntry) {
        String safeKey = this.keyGenerator.getSafeKey(cacheKey);
        KeyedLocks keyLocks = this.keyLocks;
        KeyedLocks.Entry entry;
        // The holder count goes up while the registry is locked and before waiting on the key
        // lock, so the entry can't be given back to the pool while this thread waits.
        synchronized (keyLocks) {
            entry = (KeyedLocks.Entry) keyLocks.locks.get(safeKey);
            if (entry == null) {
                entry = keyLocks.pool.obtain();
                keyLocks.locks.put(safeKey, entry);
            }
            entry.holders++;
        }
        entry.lock.lock();
        try {
            if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
                Objects.toString(cacheKey);
            }
            try {
                DiskLruCache diskCache = getDiskCache();
                // An existing entry is left as it is, so the first write for a key wins.
                if (diskCache.get(safeKey) == null) {
                    DiskCacheEditor editor = diskCache.edit(safeKey);
                    if (editor == null) {
                        throw new IllegalStateException("Had two simultaneous puts for: ".concat(safeKey));
                    }
                    try {
                        File file = editor.getFile();
                        // The entry is committed only when encoding reports success. Otherwise it
                        // is aborted below.
                        if (((DataEncoder) cacheEntry.encoder).encode(cacheEntry.data, file, (EncodeOptions) cacheEntry.options)) {
                            DiskLruCache.completeEdit((DiskLruCache) editor.owner, editor, true);
                            editor.committed = true;
                        }
                    } catch (Throwable e) {
                        // Aborts a partly written entry and then rethrows the original error.
                        if (!editor.committed) {
                            try {
                                editor.abort();
                            } catch (IOException ignored) {
                                // the original failure is rethrown below
                            }
                        }
                        throw e;
                    }
                    if (!editor.committed) {
                        editor.abort();
                    }
                }
            } catch (IOException unused) {
                // a failed cache write is not fatal
            }
        } finally {
            // Always releases the key, even after a failure, so the holder count stays balanced.
            this.keyLocks.release(safeKey);
        }
    }

    @Override // app.channel.list.FileCache
    public final File fileFor(CacheKey cacheKey) {
        File file = null;
        String safeKey = this.keyGenerator.getSafeKey(cacheKey);
        if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
            Objects.toString(cacheKey);
        }
        try {
            Snapshot snapshot = getDiskCache().get(safeKey);
            if (snapshot != null) {
                // Returns the first file of the entry. A miss or an IOException returns null.
                file = ((File[]) snapshot.files)[0];
            }
        } catch (IOException unused) {
            // treated as a cache miss
        }
        return file;
    }

    public final synchronized DiskLruCache getDiskCache() throws IOException {
        if (this.diskCache == null) {
            this.diskCache = DiskLruCache.open(this.directory, this.maxSize);
        }
        return this.diskCache;
    }

    @Override // app.channel.list.FileCache
    public final synchronized void clear() {
        try {
            try {
                DiskLruCache diskCache = getDiskCache();
                diskCache.close();
                FileUtils.deleteContents(diskCache.directory);
            } catch (IOException unused) {
                // clearing is best effort
            }
        } finally {
            resetDiskCache();
        }
    }

    public final synchronized void resetDiskCache() {
        this.diskCache = null;
    }
}
