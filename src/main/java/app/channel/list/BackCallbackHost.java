/*
 * Supplies this host's platform back callback: createBackCallback wraps itself and the given
 * dispatcher in a PlatformBackCallback, and both constructors pass 0 to the base.
 */
package app.channel.list;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

public class BackCallbackHost extends BackCallbackBase {

  private BackCallbackHost() {
    super(0);
  }

  @Override
  public final OnBackInvokedCallback createBackCallback(OnBackPressedDispatcher owner) {
    return new PlatformBackCallback(this, owner);
  }

  public BackCallbackHost(int marker) {
    this();
  }
}
