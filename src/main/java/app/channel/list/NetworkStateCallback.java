/*
 * Connectivity callback that posts a NetworkEvent carrying this callback and a flag to
 * MainThread's handler: true when a network becomes available, false when one is lost.
 */
package app.channel.list;

import android.net.ConnectivityManager;
import android.net.Network;

import com.bumptech.glide.manager.ConnectivityMonitor;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityMonitor.ConnectivityListener listener;

    public NetworkStateCallback(ConnectivityMonitor.ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        // Posting moves the work onto the handler's thread instead of the system callback thread.
        MainThread.getHandler().post(new NetworkEvent(0, this, true));
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        MainThread.getHandler().post(new NetworkEvent(0, this, false));
    }
}
