package app.channel.list;

/**
 * The value of a cancelled future; interrupted tells whether the cancel asked to interrupt.
 */
public final class CancelledValue {
    public final boolean interrupted;

    public CancelledValue(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
