package app.channel.list;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * A platform media controller for the session a compat token stands for.
 */
public class MediaControllerBase {
    public final MediaController controller;

    public MediaControllerBase(Context context, MediaSessionCompat.Token sessionToken) {
        this.controller = new MediaController(context, (MediaSession.Token) sessionToken.getToken());
    }
}
