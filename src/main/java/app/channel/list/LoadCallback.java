/*
 * Declares result callbacks for a load: one for failure with its exception, one for a ready
 * resource with its data source.
 */
package app.channel.list;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/** Callbacks de resultado. */
public interface LoadCallback {
    boolean onLoadFailed(GlideException e, Object model, Target
            target, boolean isFirstResource);

    boolean onResourceReady(Object result, Object model,
                            Target target, DataSource dataSource, boolean isFirstResource);
}
