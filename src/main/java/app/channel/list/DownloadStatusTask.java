package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class DownloadStatusTask implements Runnable {
    public final Object arg;
    public final int kind;
    public final Object target;

    public DownloadStatusTask(Object arg, int kind, Object target) {
        this.arg = arg;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
        }
    }
}
