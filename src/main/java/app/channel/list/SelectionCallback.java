package app.channel.list;

/**
 * The live PlayerManager's listener on the engine choice: PlayerSelector hands the manager, its
 * context and executor back to PlayerManager's switch when the selected type changes.
 */
public final class SelectionCallback implements PlayerSelector.SelectionListener {
    public final Object host;
    public final Object context;
    public final Object executor;

    public SelectionCallback(Object host, Object context, Object executor) {
        this.host = host;
        this.context = context;
        this.executor = executor;
    }
}
