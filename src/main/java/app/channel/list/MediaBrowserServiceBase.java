package app.channel.list;

import androidx.media.MediaBrowserServiceCompat;

/**
 * Runs a compat media browser service on the platform: createService makes and starts the
 * platform service that serves it.
 */
public abstract class MediaBrowserServiceBase {
    public final MediaBrowserServiceCompat service;
    public MediaBrowserServiceImpl platformService;

    public MediaBrowserServiceBase(MediaBrowserServiceCompat service) {
        this.service = service;
    }

    public abstract void createService();
}
