/*
 * Hands a player flag to TvCarPlayer when run: the kind fixed at construction picks which static
 * handler receives the player and the boolean.
 */
package app.channel.list;

import com.studio.unionp2br.player.TvCarPlayer;

/**
 * Carries a player flag change to the VOD player's main thread: 0 loading, 1 playing.
 */
public final class BooleanTaskRunnable implements Runnable {
    public final TvCarPlayer player;
    public final boolean value;
    public final int kind;

    public BooleanTaskRunnable(TvCarPlayer player, boolean value, int kind) {
        this.player = player;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 0 or 1 makes run do nothing.
        switch (kind) {
            case 0: TvCarPlayer.invokeHandleIsLoadingChanged(player, value); break;
            case 1: TvCarPlayer.invokeHandleIsPlayingChanged(player, value); break;
        }
    }
}
