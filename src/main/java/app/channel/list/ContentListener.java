package app.channel.list;

/**
 * Implemented by the four tab fragments. Each one overrides the callback it answers; focusContent
 * reaches whichever of them takes the focus into the page.
 */
public interface ContentListener extends TabFocusHandler {
    default void onContentChanged() {}
    default void onContentReady() {}
    default void onLoadStarted() {}
    default void onFocusRequest() {}

    @Override
    default void focusContent() {
        onContentChanged();
        onContentReady();
        onFocusRequest();
    }
}
