package com.studio.unionp2br.player;

/**
 * Opcode 0 is error, 1 buffering progress, 2 playback state, and any other value track changed.
 * The argument is passed through as is.
 */
public final class CorePlayerIndexedAction implements Runnable {
    public final int opcode;

    public final TvCorePlayerHandler owner;

    public final int argument;

    /**
     * The parameter order is owner, argument, opcode, which differs from the field order.
     */
    public CorePlayerIndexedAction(TvCorePlayerHandler owner, int argument, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                TvCorePlayerHandler.notifyError(this.owner, this.argument);
                return;
            case 1:
                TvCorePlayerHandler.notifyBufferingProgress(this.owner, this.argument);
                return;
            case 2:
                TvCorePlayerHandler.notifyPlaybackState(this.owner, this.argument);
                return;
            default:
                TvCorePlayerHandler.notifyTrackChanged(this.owner, this.argument);
        }
    }
}
