/*
 * Both methods have empty bodies, so calling either, with any listener or flag, changes nothing.
 */
package app.channel.list;

import androidx.media3.exoplayer.ExoPlayer;

public abstract class AudioOffloadUtil {

    public static void enableAudioOffload(ExoPlayer.AudioOffloadListener listener,
                                          boolean isGaplessSupported) {
        // Sem efeito.
    }

    public static void disableAudioOffload(ExoPlayer.AudioOffloadListener listener,
                                           boolean enforceLockdown) {
        // Sem efeito.
    }
}
