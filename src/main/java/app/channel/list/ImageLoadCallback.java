package app.channel.list;

/**
 * Told how an ImageLoader load ended. The loader calls onLoaded/onFailed; a screen may answer
 * those or their other names, onSuccess/onError.
 */
public interface ImageLoadCallback {
    default void onLoaded(String url) { onSuccess(url); }
    default void onFailed(String url) { onError(url); }
    default void onSuccess(String url) {}
    default void onError(String error) {}
}
