/*
 * Adapts a KeyHandlingDialog to KeyEventDispatcher.Component by forwarding superDispatchKeyEvent to
 * the dialog's dispatchKeyToSuper and returning its result.
 */
package app.channel.list;

import android.view.KeyEvent;

import androidx.core.view.KeyEventDispatcher;

public final class KeyDispatchAdapter implements KeyEventDispatcher.Component {
  public final KeyHandlingDialog dialog;

  public KeyDispatchAdapter(KeyHandlingDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
    return this.dialog.dispatchKeyToSuper(keyEvent);
  }
}
