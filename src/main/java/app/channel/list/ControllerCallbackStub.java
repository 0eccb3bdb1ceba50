/*
 * An abstract base with six methods, each reporting one kind of media session change. It holds no
 * state and fixes no call order, so a subclass must implement all six.
 */
package app.channel.list;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.util.ArrayList;

/**
 * The session changes a media controller callback receives.
 */
public abstract class ControllerCallbackStub {
    public abstract void onTitleChanged(CharSequence title);

    public abstract void onClosed();

    public abstract void onMetadataChanged(MediaMetadataCompat metadata);

    public abstract void onVolumeInfoChanged(ParcelableVolumeInfo info);

    public abstract void onExtrasChanged(Bundle extras);

    /**
     * The list's element type is not declared, so implementers cast the entries themselves.
     */
    public abstract void onListChanged(ArrayList list);
}
