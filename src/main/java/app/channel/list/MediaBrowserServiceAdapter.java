/*
 * Bridges a MediaBrowserServiceCompat to a platform service: createService builds a
 * MediaBrowserServiceImpl from the compat service and this adapter, stores it in the inherited
 * platformService, then calls its onCreate.
 */
package app.channel.list;

import androidx.media.MediaBrowserServiceCompat;

public class MediaBrowserServiceAdapter extends MediaBrowserServiceBase {

  public final MediaBrowserServiceCompat serviceCompat;

  public MediaBrowserServiceAdapter(MediaBrowserServiceCompat serviceCompat) {
    super(serviceCompat);
    this.serviceCompat = serviceCompat;
  }

  @Override
  public void createService() {
    this.platformService = new MediaBrowserServiceImpl(serviceCompat, this);
    platformService.onCreate();
  }

}
