package app.channel.list;

import androidx.fragment.app.Fragment;

/**
 * One fragment operation taking part in a TransitionEffect.
 */
public final class Record {
    public final Operation operation;

    public Record(Operation operation) {
        this.operation = operation;
    }

    /**
     * The fragment an operation changes, and whether its transition is running.
     */
    public static final class Operation {
        public final Fragment fragment;
        public boolean transitioning;

        public Operation(Fragment fragment) {
            this.fragment = fragment;
        }
    }
}
