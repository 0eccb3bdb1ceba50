package app.channel.list;

/**
 * The fallback steps of a failed remote search, chosen by kind: 0 (request failed) and 1 (answer
 * not readable) show the fallback message, 2 runs the local search.
 */
public final class FallbackRunnable implements Runnable {
    public final SearchCallback callback;
    public final String query;
    public final int kind;

    public FallbackRunnable(SearchCallback callback, String query, int kind) {
        this.callback = callback;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 1: SearchCallback.relayFallbackMessage(callback, query); break;
            case 2: SearchCallback.relayRetryLocal(callback, query); break;
        }
    }
}
