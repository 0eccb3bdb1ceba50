package app.channel.list;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

/**
 * A platform back callback that hands the back gesture to its dispatcher.
 */
public final class PlatformBackCallback implements OnBackInvokedCallback {
    public final BackCallbackHost host;
    public final OnBackPressedDispatcher owner;

    public PlatformBackCallback(BackCallbackHost host, OnBackPressedDispatcher owner) {
        this.host = host;
        this.owner = owner;
    }

    @Override
    public void onBackInvoked() {
        this.owner.onBackPressed();
    }
}
