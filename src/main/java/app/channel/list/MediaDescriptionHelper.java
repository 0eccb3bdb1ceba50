/*
 * Static hook for a notification's description text, given a description adapter and a player; it
 * always returns null.
 */
package app.channel.list;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerNotificationManager;

public abstract class MediaDescriptionHelper {
    public static CharSequence getDescription(PlayerNotificationManager.MediaDescriptionAdapter adapter, Player player) {
        return null;
    }
}
