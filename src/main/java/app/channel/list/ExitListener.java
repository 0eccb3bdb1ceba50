package app.channel.list;

/**
 * Implemented by the main screen: a tab's content hands focus back to the tab bar through it.
 */
public interface ExitListener {
    void restoreTabFocus();
}
