/*
 * Wraps one TvCorePlayerListener follow-up as a Runnable, chosen by the opcode fixed at
 * construction, so a timer or handler can run it later with the stored owner.
 */
package com.studio.unionp2br.player;

/**
 * Opcode 0 shows "reconnecting", 1 replays the channel, 2 shows the playback error, and any other
 * value notifies the error listener.
 */
public final class CorePlayerTimerAction implements Runnable {
    public final int opcode;

    public final TvCorePlayerListener owner;

    public CorePlayerTimerAction(TvCorePlayerListener owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Each case returns after one call, so a run does a single action; the owner is passed on
        // as is, with no null check.
        switch (this.opcode) {
            case 0:
                TvCorePlayerListener.invokeShowReconnecting(this.owner);
                return;
            case 1:
                TvCorePlayerListener.invokeReplayChannel(this.owner);
                return;
            case 2:
                TvCorePlayerListener.invokeShowPlaybackError(this.owner);
                return;
            default:
                TvCorePlayerListener.invokeNotifyErrorListener(this.owner);
        }
    }
}
