/*
 * Serves a load from the disk data cache. It walks the source keys and looks up each one plus the
 * helper's signature in the disk cache. For the first file found, it tries that file's model
 * loaders in order until one builds load data whose data class has a load path, then starts that
 * fetcher with itself as the callback. The result or failure is passed on to the callback tagged
 * DATA_DISK_CACHE.
 */
package app.channel.list;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

public final class DataCacheGenerator implements Generator, DataFetcher.DataCallback {
  public List modelLoaders;
  public File cacheFile;
  public final FetchCallback callback;
  public final List sourceKeys;
  public final LoadContext helper;
  /**
   * Starts at -1 so that the first startNext moves to key 0.
   */
  public int sourceIndex = -1;
  public int modelLoaderIndex;
  public Key sourceKey;
  public volatile ModelLoader.LoadData loadData;

  public DataCacheGenerator(List sourceKeys, LoadContext helper, FetchCallback callback) {
    this.sourceKeys = sourceKeys;
    this.helper = helper;
    this.callback = callback;
  }

  @Override
  public final boolean startNext() {
    List models = this.modelLoaders;
    // When the current file has no loaders left, move to the next key; return false once every key
    // has been tried.
    if (!(models != null && this.modelLoaderIndex < models.size())) {
      int nextSource = this.sourceIndex + 1;
      this.sourceIndex = nextSource;
      if (nextSource >= this.sourceKeys.size()) {
        return false;
      }

      Key cacheKey = (Key) this.sourceKeys.get(this.sourceIndex);
      LoadContext context = this.helper;
      // On a miss, the old exhausted loader list stays, so the recursive call simply moves on to
      // the next key.
      File file = context.diskCacheProvider.getDiskCache().get(new DataCacheKey(cacheKey, context.signature));

      this.cacheFile = file;
      if (file != null) {
        this.sourceKey = cacheKey;
        this.modelLoaders = this.helper.appContext.getRegistry().getModelLoaders(file);
        this.modelLoaderIndex = 0;
      }

      // Recurses once for each key it steps past.
      return startNext();
    }

    this.loadData = null;
    boolean started = false;

    while (!started && this.modelLoaderIndex < this.modelLoaders.size()) {
      // The post-increment means a later startNext resumes with the next loader rather than
      // retrying this one.
      ModelLoader loader = (ModelLoader) this.modelLoaders.get(this.modelLoaderIndex++);
      File cacheFile = this.cacheFile;
      LoadContext context = this.helper;
      this.loadData = loader.buildLoadData(cacheFile, context.width, context.height, context.options);

      // A loader is skipped when it builds no load data or when no load path exists for its data
      // class.
      if (this.loadData != null && this.helper.findLoadPath(this.loadData.fetcher.getDataClass()) != null) {
        this.loadData.fetcher.loadData(this.helper.priority, this);
        started = true;
      }
    }

    return started;
  }

  @Override
  public final void cancel() {
    ModelLoader.LoadData load = this.loadData;
    if (load != null) {
      load.fetcher.cancel();
    }
  }

  @Override
  public final void onDataReady(Object data) {
    // sourceKey is passed both as the data key and as the original key.
    this.callback.onDataFetcherReady(this.sourceKey, data, this.loadData.fetcher, DataSource.DATA_DISK_CACHE, this.sourceKey);
  }

  @Override
  public final void onLoadFailed(Exception exception) {
    this.callback.onDataFetcherFailed(this.sourceKey, exception, this.loadData.fetcher, DataSource.DATA_DISK_CACHE);
  }
}
