/*
 * Adapts a KeyHandlingDialog to KeyEventComponent by forwarding superDispatchKeyEvent to the
 * dialog's dispatchKeyToSuper and returning its result.
 */
package app.channel.list;

import android.view.KeyEvent;

public final class KeyDispatchAdapter implements KeyEventComponent {
  public final KeyHandlingDialog dialog;

  public KeyDispatchAdapter(KeyHandlingDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
    return this.dialog.dispatchKeyToSuper(keyEvent);
  }
}
