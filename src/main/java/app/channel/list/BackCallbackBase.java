package app.channel.list;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

/**
 * Makes the platform back callback through which a dispatcher hears of back gestures.
 */
public abstract class BackCallbackBase {
    public BackCallbackBase(int unused) {
    }

    public abstract OnBackInvokedCallback createBackCallback(OnBackPressedDispatcher owner);
}
