package app.channel.list;

import android.media.browse.MediaBrowser;

/**
 * A platform subscription callback that belongs to a compat-side host, kept as context.
 */
public abstract class MediaBrowserBase extends MediaBrowser.SubscriptionCallback {
    public final Object context;

    public MediaBrowserBase(Object context) {
        this.context = context;
    }
}
