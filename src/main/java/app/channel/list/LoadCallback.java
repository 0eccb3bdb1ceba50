/*
 * Declares result callbacks for a load: one for failure with its exception, one for a ready
 * resource with its data source.
 */
package app.channel.list;

/** Callbacks de resultado. */
public interface LoadCallback {
    boolean onLoadFailed(LoadException e, Object model, Target
            target, boolean isFirstResource);

    boolean onResourceReady(Object result, Object model,
                            Target target, DataSource2 dataSource, boolean isFirstResource);
}
