package app.channel.list;

/**
 * The steps of PlaybackManager's pre-warm: stage 0 waits on the background executor, stage 1
 * warms the live player on the main thread.
 */
public final class WarmTask implements Runnable {
    public final PlaybackManager manager;
    public final PlayerManager player;
    public final int stage;

    public WarmTask(PlaybackManager manager, PlayerManager player, int stage) {
        this.manager = manager;
        this.player = player;
        this.stage = stage;
    }

    @Override
    public void run() {
        switch (stage) {
            case 0: PlaybackManager.callWarmAfterSleep(manager, player); break;
            case 1: PlaybackManager.callWarmAndReleaseLater(manager, player); break;
        }
    }
}
