package app.channel.list;

/**
 * A network change posted to the main thread; kind picks what it tells. Kind 0 passes whether the
 * network is connected to the listener of a NetworkStateCallback.
 */
public final class NetworkEvent implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean connected;

    public NetworkEvent(int kind, Object target, boolean connected) {
        this.kind = kind;
        this.target = target;
        this.connected = connected;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((NetworkStateCallback) this.target).listener.onConnectivityChanged(this.connected);
                break;
        }
    }
}
