package app.channel.list;

import com.studio.unionp2br.player.TvCarPlayer;

/**
 * The VOD player's posted and executor work, one op per task: 0 configure the engine's
 * credentials, 1 engine start timed out, 2 hide the controls after READY, 3 replay the current
 * episode, 4 re-authenticate after an auth stop, 5 next episode after the end, 6 engine started,
 * 7 hide the spinner after prepared, 8 engine quit, 9 focus the seek bar, 10 re-authenticate
 * (executor), 11 immersive mode, 12 auto-hide the controls, 13 periodic progress save.
 */
public final class PlayerTaskRunnable implements Runnable {
    public final TvCarPlayer player;
    public final int op;

    public PlayerTaskRunnable(TvCarPlayer player, int op) {
        this.player = player;
        this.op = op;
    }

    @Override
    public void run() {
        switch (op) {
            case 0: TvCarPlayer.invokeAuthenticateLibTvCar(player); break;
            case 1: TvCarPlayer.invokeReauthOrRedirect(player); break;
            case 2: TvCarPlayer.invokeHideControlsOnState(player); break;
            case 3: TvCarPlayer.invokeReplayCurrentEpisode(player); break;
            case 4: TvCarPlayer.invokeReauthOrRedirect(player); break;
            case 5: TvCarPlayer.invokePlayNextEpisodeAfterEnd(player); break;
            case 6: TvCarPlayer.invokeHandleStart(player); break;
            case 7: TvCarPlayer.invokeHideProgressBarOnPrepared(player); break;
            case 8: TvCarPlayer.invokeHandleQuit(player); break;
            case 9: TvCarPlayer.invokeFocusSeekBar(player); break;
            case 10: TvCarPlayer.invokeReauthenticateAfterDelay(player); break;
            case 11: TvCarPlayer.invokeEnableImmersiveMode(player); break;
            case 12: TvCarPlayer.invokeHideControlsIfPlaying(player); break;
            case 13: TvCarPlayer.invokeAutoSaveTick(player); break;
        }
    }
}
