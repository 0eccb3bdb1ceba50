/*
 * Only code 3 has a case, and it passes the manager to callSavePrewarmState. A task built with any
 * other code does nothing when it runs.
 */
package app.channel.list;

/**
 * PlaybackManager's delayed last step: code 3 records the finished pre-warm.
 */
public final class DelayedTask implements Runnable {
    public final int code;
    public final PlaybackManager manager;

    public DelayedTask(int code, PlaybackManager manager) {
        this.code = code;
        this.manager = manager;
    }

    @Override
    public void run() {
        switch (code) {
            case 3: PlaybackManager.callSavePrewarmState(manager); break;
        }
    }
}
