package com.studio.unionp2br.player;

/**
 * Opcode 0 shows "reconnecting", 1 replays the channel, 2 shows the playback error, and any other
 * value notifies the error listener.
 */
public final class CorePlayerTimerAction implements Runnable {
    public final int opcode;

    public final TvCorePlayerTask owner;

    public CorePlayerTimerAction(TvCorePlayerTask owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                TvCorePlayerTask.invokeShowReconnecting(this.owner);
                return;
            case 1:
                TvCorePlayerTask.invokeReplayChannel(this.owner);
                return;
            case 2:
                TvCorePlayerTask.invokeShowPlaybackError(this.owner);
                return;
            default:
                TvCorePlayerTask.invokeNotifyErrorListener(this.owner);
        }
    }
}
