package app.channel.list;

import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import androidx.media.MediaBrowserServiceCompat;

import java.util.List;

/**
 * The platform MediaBrowserService that serves a compat service. It runs in the compat service's
 * context and takes its roots from it; the compat service's children cannot be handed across, so
 * the platform side lists none.
 */
public final class MediaBrowserServiceImpl extends MediaBrowserService {
    public final MediaBrowserServiceCompat serviceCompat;
    public final MediaBrowserServiceAdapter adapter;

    public MediaBrowserServiceImpl(MediaBrowserServiceCompat serviceCompat, MediaBrowserServiceAdapter adapter) {
        this.serviceCompat = serviceCompat;
        this.adapter = adapter;
        attachBaseContext(serviceCompat);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        MediaBrowserServiceCompat.BrowserRoot root = this.serviceCompat.onGetRoot(clientPackageName, clientUid, rootHints);
        return root == null ? null : new BrowserRoot(root.getRootId(), root.getExtras());
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
        result.sendResult(null);
    }
}
