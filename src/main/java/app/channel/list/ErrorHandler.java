/*
 * Callback that receives a Throwable reported by its caller.
 */
package app.channel.list;

/**
 * Receives errors.
 */
public interface ErrorHandler {
    void onError(Throwable error);
}
