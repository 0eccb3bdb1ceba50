/*
 * Starts one Glide request per call. load remembers the target view and uses the same resource as
 * the placeholder and the error image. It reports the outcome through the callback's onLoaded or
 * onFailed before Glide draws into the view. clear and reset cancel only the request of the most
 * recently loaded view.
 */
package app.channel.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads an image URL into a view with Glide, showing the placeholder while loading and on failure.
 */
public class ImageLoader {
    private final Context context;
    /**
     * Only the latest view is kept, so views passed to earlier load calls can no longer be cleared
     * through this loader.
     */
    private ImageView lastView;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void load(String url, ImageView view, int placeholderRes, ImageLoadCallback callback) {
        lastView = view;
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // callback is called without a null check, so load needs a non-null
                        // callback.
                        callback.onFailed(url);
                        // Returning false lets Glide go on to put the error drawable into the
                        // view; true would skip that.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onLoaded(url);
                        // Returning false here likewise lets Glide set the loaded drawable into
                        // the view.
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Cancels the last load this loader started.
     */
    public void clear() {
        if (lastView != null) {
            // Cancels any pending request for that view and releases the resources Glide held for
            // it.
            Glide.with(context).clear(lastView);
        }
    }

    public void reset() {
        clear();
    }
}
