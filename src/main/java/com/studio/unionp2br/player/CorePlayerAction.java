/*
 * Wraps one TvCorePlayerHandler follow-up as a Runnable so it can be queued and run later. The
 * opcode fixed at construction picks which static invoke method run calls, always with the stored
 * owner.
 */
package com.studio.unionp2br.player;

/**
 * One Runnable class serves several of TvCorePlayerHandler's follow-ups. The opcode runs from 0 to
 * 6, and any other value calls onReconnectRequested.
 */
public final class CorePlayerAction implements Runnable {
    /**
     * Fixed at construction and read on each run, so the same object repeats the same action every
     * time it runs.
     */
    public final int opcode;

    public final TvCorePlayerHandler owner;

    public CorePlayerAction(TvCorePlayerHandler owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Each case returns right after its call, so a single run calls exactly one handler
        // method.
        switch (this.opcode) {
            case 0:
                TvCorePlayerHandler.invokeOnLoadingDone(this.owner);
                return;
            case 1:
                TvCorePlayerHandler.invokeNotifyStreamFailed(this.owner);
                return;
            case 2:
                TvCorePlayerHandler.invokeNotifyEngineError(this.owner);
                return;
            case 3:
                TvCorePlayerHandler.invokeReplayCurrentChannel(this.owner);
                return;
            case 4:
                TvCorePlayerHandler.invokeReinitEngine(this.owner);
                return;
            case 5:
                TvCorePlayerHandler.invokeShowMultipleLogin(this.owner);
                return;
            case 6:
                TvCorePlayerHandler.invokeNotifyConnectionLost(this.owner);
                return;
            default:
                // Opcode 7 and opcode -1 both land here.
                TvCorePlayerHandler.invokeOnReconnectRequested(this.owner);
        }
    }
}
