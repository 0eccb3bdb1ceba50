package app.channel.list;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps a state that broadcasts can change. The state is read again off the main thread, on the
 * shared executor, one tracker task at a time.
 */
public abstract class StateTracker {
    public static final Executor executor = Executors.newSingleThreadExecutor();

    public abstract void updateState();
}
