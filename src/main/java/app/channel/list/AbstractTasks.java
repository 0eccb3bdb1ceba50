package app.channel.list;

/**
 * Tasks that are started and stopped from outside.
 */
public final class AbstractTasks {
    private AbstractTasks() {
    }

    /**
     * A task told when to start and when to stop; kind tells the kinds of task apart.
     */
    public abstract static class AbstractTask {
        public final int kind;

        public AbstractTask(int kind) {
            this.kind = kind;
        }

        public abstract void onStart();

        public abstract void onStop();
    }
}
