/*
 * An error handler that ignores every error it receives, null included.
 */
package app.channel.list;

public class NoOpErrorHandler implements ErrorHandler {
    @Override
    public final void onError(Throwable error) {
    }
}
