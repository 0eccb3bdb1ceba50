/*
 * An abstract callback that reports a load outcome as either a Throwable or a
 * MediaBrowserServiceBase result.
 */
package app.channel.list;

public abstract class ServiceLoadCallback {
    public abstract void onError(Throwable t);
    public abstract void onSuccess(MediaBrowserServiceBase result);
}
