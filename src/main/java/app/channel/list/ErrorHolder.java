package app.channel.list;

/**
 * Holds the shared ExceptionFactory.
 */
public final class ErrorHolder {
    public static final ExceptionFactory factory = new ExceptionFactory(0);

    private ErrorHolder() {
    }
}
