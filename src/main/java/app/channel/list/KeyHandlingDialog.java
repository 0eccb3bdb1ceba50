package app.channel.list;

import android.view.KeyEvent;

/**
 * A dialog whose own key dispatch can be reached, past any key handling added on top of it.
 */
public interface KeyHandlingDialog {
    boolean dispatchKeyToSuper(KeyEvent keyEvent);
}
