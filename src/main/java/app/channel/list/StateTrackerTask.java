package app.channel.list;

/**
 * Work on a StateTracker run on its executor; kind picks what. Kind 2 reads its state again.
 */
public final class StateTrackerTask implements Runnable {
    public final StateTracker tracker;
    public final int kind;

    public StateTrackerTask(StateTracker tracker, int kind) {
        this.tracker = tracker;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: tracker.updateState(); break;
        }
    }
}
