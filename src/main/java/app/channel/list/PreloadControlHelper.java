/*
 * Holds a preload-ready callback that ignores both the control and the source.
 */
package app.channel.list;

import androidx.media3.exoplayer.source.preload.PreloadMediaSource;

public abstract class PreloadControlHelper {
  public static void onPreloadSourceReady(PreloadMediaSource.PreloadControl control, PreloadMediaSource ps) {
    // Do nothing.
  }
}
