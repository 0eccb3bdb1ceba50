/*
 * Static helpers that take an ExoPlayer; getPlayerError forwards to the player, which reports null
 * when no playback error is pending.
 */
package app.channel.list;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;

public abstract class PlayerHelper {
    public static PlaybackException getPlayerError(ExoPlayer player) {
        return player.getPlayerError();
    }

    public static Renderer getRenderer(ExoPlayer player, int index) {
        return null;
    }
}
