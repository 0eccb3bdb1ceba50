package app.channel.list;

import com.studio.unionp2br.player.P2PPlayer;
import com.studio.unionp2br.player.TvCorePlayer;

/**
 * Error notification of the live players: TvCorePlayer and P2PPlayer keep their listener under
 * their own empty marker types and cast it to this type to report a failure.
 */
public interface ErrorCallback extends TvCorePlayer.ErrorListener, P2PPlayer.PlayerCallback {
    void onError();
}
