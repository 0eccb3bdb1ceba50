/*
 * Controller callback bound to a MediaControllerBase session through a weak reference, so the stub
 * by itself never keeps the session from being garbage collected. Every overridden callback throws
 * AssertionError. Any delivery of a title, close, metadata, volume, extras or list event therefore
 * crashes at once and exposes the unexpected call.
 */
package app.channel.list;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// These callbacks are never expected to reach this stub.
public final class SessionCallbackStub extends ControllerCallbackStub {

   /**
    * Read it with get, which returns null once the session has been collected.
    */
   public final WeakReference sessionRef;

   public SessionCallbackStub(final MediaControllerBase session) {
      this.sessionRef = new WeakReference<>(session);
   }

   @Override
   public final void onTitleChanged(final CharSequence title) {
      throw new AssertionError();
   }

   @Override
   public final void onClosed() {
      throw new AssertionError();
   }

   @Override
   public final void onMetadataChanged(final MediaMetadataCompat metadata) {
      throw new AssertionError();
   }

   @Override
   public final void onVolumeInfoChanged(final ParcelableVolumeInfo info) {
      throw new AssertionError();
   }

   @Override
   public final void onExtrasChanged(final Bundle extras) {
      throw new AssertionError();
   }

   @Override
   public final void onListChanged(final ArrayList list) {
      throw new AssertionError();
   }
}
