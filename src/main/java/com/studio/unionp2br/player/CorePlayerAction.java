package com.studio.unionp2br.player;

/**
 * One Runnable class serves several notifications. The opcode runs from 0 to 6, and any other
 * value calls notifyReleased.
 */
public final class CorePlayerAction implements Runnable {
    public final int opcode;

    public final TvCorePlayerHandler owner;

    public CorePlayerAction(TvCorePlayerHandler owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The opcode is final and fixed at construction, so each posted instance always fires the
        // same notification.
        switch (this.opcode) {
            case 0:
                TvCorePlayerHandler.notifyPrepared(this.owner);
                return;
            case 1:
                TvCorePlayerHandler.notifyPlaying(this.owner);
                return;
            case 2:
                TvCorePlayerHandler.notifyPaused(this.owner);
                return;
            case 3:
                TvCorePlayerHandler.notifyStopped(this.owner);
                return;
            case 4:
                TvCorePlayerHandler.notifyBufferingStarted(this.owner);
                return;
            case 5:
                TvCorePlayerHandler.notifyBufferingEnded(this.owner);
                return;
            case 6:
                TvCorePlayerHandler.notifyCompleted(this.owner);
                return;
            default:
                TvCorePlayerHandler.notifyReleased(this.owner);
        }
    }
}
