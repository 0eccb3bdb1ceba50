/*
 * Picks one of three media store loaders in the constructor and forwards both ModelLoader calls to
 * it unchanged, so which models are handled and what load data is built depend only on that
 * delegate.
 */
package app.channel.list;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.MediaStoreFileLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.MediaStoreImageThumbLoader;
import com.bumptech.glide.load.model.stream.MediaStoreVideoThumbLoader;

/**
 * Loads media store content for a context; kind picks what: 0 image thumbnails, 1 video
 * thumbnails, any other value the media file itself.
 */
public final class TypedContextLoader implements ModelLoader {
    public final ModelLoader delegate;

    /**
     * Kind is read only here, and the delegate is final, so a loader never changes type after it
     * is built.
     */
    public TypedContextLoader(Context context, int kind) {
        switch (kind) {
            case 0:
                this.delegate = new MediaStoreImageThumbLoader(context);
                break;
            case 1:
                this.delegate = new MediaStoreVideoThumbLoader(context);
                break;
            default:
                this.delegate = new MediaStoreFileLoader(context);
                break;
        }
    }

    @Override
    public boolean handles(Object model) {
        return this.delegate.handles(model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return this.delegate.buildLoadData(model, width, height, options);
    }
}
