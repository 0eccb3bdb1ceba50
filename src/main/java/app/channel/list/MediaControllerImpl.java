/*
 * Final subclass that passes the context and session token to MediaControllerBase and adds nothing
 * else.
 */
package app.channel.list;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaControllerImpl extends MediaControllerBase {
  public MediaControllerImpl(Context context, MediaSessionCompat.Token sessionToken) {
    super(context, sessionToken);
  }
}
