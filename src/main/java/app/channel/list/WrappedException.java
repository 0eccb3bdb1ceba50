package app.channel.list;

/**
 * An unchecked exception around the throwable that caused it.
 */
public final class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
