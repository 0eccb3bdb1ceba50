/*
 * Wraps any Throwable in a new WrappedException; the public constructor ignores its int and
 * delegates to the private one.
 */
package app.channel.list;

public final class ExceptionFactory {
    public ExceptionFactory(int marker) {
        this();
    }

    public static WrappedException wrap(Throwable cause) {
        WrappedException wrappedException = new WrappedException(cause);
        ExceptionFactory factory = ErrorHolder.factory;
        return wrappedException;
    }

    private ExceptionFactory() {
    }
}
