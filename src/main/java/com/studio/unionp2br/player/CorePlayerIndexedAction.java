package com.studio.unionp2br.player;

/**
 * Opcode 0 reports a login-required stop, 1 a refused re-login, 2 a channel offline, and any other
 * value a stop error. The argument, the engine's errno, is passed through as is.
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
                TvCorePlayerHandler.invokeReportSdkError(this.owner, this.argument);
                return;
            case 1:
                TvCorePlayerHandler.invokeReportSdkWarning(this.owner, this.argument);
                return;
            case 2:
                TvCorePlayerHandler.invokeHandleRetryableError(this.owner, this.argument);
                return;
            default:
                TvCorePlayerHandler.invokeHandleStopError(this.owner, this.argument);
        }
    }
}
