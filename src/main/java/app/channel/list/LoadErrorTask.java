package app.channel.list;

/**
 * Reports a failed fetch of the channel loader on the main thread: kind 0 the categories, kind 1
 * the channels.
 */
public final class LoadErrorTask implements Runnable {
    public final ChannelLoader loader;
    public final Exception cause;
    public final int kind;

    public LoadErrorTask(ChannelLoader loader, Exception cause, int kind) {
        this.loader = loader;
        this.cause = cause;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: ChannelLoader.runCategoriesError(loader, cause); break;
            case 1: ChannelLoader.runChannelsError(loader, cause); break;
        }
    }
}
