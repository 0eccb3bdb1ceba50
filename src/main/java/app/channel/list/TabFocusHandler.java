package app.channel.list;

/**
 * A tab's page that can take the focus when the user moves into it from the tab bar.
 */
public interface TabFocusHandler {
    void focusContent();
}
