/*
 * Handles media browser child-loading results. Both callbacks prepare the options bundle and read
 * hostState from the context, which must be a ServiceHost or the cast throws. On success the
 * children list is converted with fromMediaItemList.
 */
package app.channel.list;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public final class BrowserChildrenLoader extends MediaBrowserBase {
    @Override
    public void onChildrenLoaded(String parentId, List children, Bundle options) {
        MediaSessionCompat.ensureClassLoader(options);
        HostState hostState = ((ServiceHost) this.context).hostState;
        MediaBrowserCompat.MediaItem.fromMediaItemList(children);
    }

    @Override
    public void onError(String parentId, Bundle options) {
        MediaSessionCompat.ensureClassLoader(options);
        HostState hostState = ((ServiceHost) this.context).hostState;
    }

    public BrowserChildrenLoader(ServiceHost host) {
        super(host);
    }
}
