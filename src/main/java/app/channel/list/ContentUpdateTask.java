package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class ContentUpdateTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public ContentUpdateTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
        }
    }
}
