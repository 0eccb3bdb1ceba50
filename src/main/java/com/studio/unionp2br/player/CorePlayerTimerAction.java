package com.studio.unionp2br.player;

/**
 * Opcode 0 updates progress, 1 updates buffering, 2 checks for a stall, and any other value stops
 * updates.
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
                TvCorePlayerTask.updateProgress(this.owner);
                return;
            case 1:
                TvCorePlayerTask.updateBuffering(this.owner);
                return;
            case 2:
                TvCorePlayerTask.checkStall(this.owner);
                return;
            default:
                TvCorePlayerTask.stopUpdates(this.owner);
        }
    }
}
