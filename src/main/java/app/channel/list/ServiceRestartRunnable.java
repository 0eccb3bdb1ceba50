package app.channel.list;

import com.studio.unionp2br.player.TvCarPlayer;

/**
 * The steps of restarting the engine's service before a tvcar:// stream plays: 0 starts the
 * service again after it was stopped, 1 configures the credentials once it runs; onServiceReady
 * is handed on to the step that finally runs it.
 */
public final class ServiceRestartRunnable implements Runnable {
    public final TvCarPlayer player;
    public final Runnable onServiceReady;
    public final int step;

    public ServiceRestartRunnable(TvCarPlayer player, Runnable onServiceReady, int step) {
        this.player = player;
        this.onServiceReady = onServiceReady;
        this.step = step;
    }

    @Override
    public void run() {
        switch (step) {
            case 0: TvCarPlayer.invokeStartTvServiceAgain(player, onServiceReady); break;
            case 1: TvCarPlayer.invokeConfigureCredentialsThenRun(player, onServiceReady); break;
        }
    }
}
