package app.channel.list;

import java.util.ArrayList;

/**
 * The transitions of a set of fragment operations in one container: transitionImpl runs them,
 * records holds a Record for each operation, and controllingTransition is the transition that
 * controls the run once it has started.
 */
public final class TransitionEffect {
    public final TransitionImpl transitionImpl;
    public final ArrayList records;
    public Object controllingTransition;

    public TransitionEffect(TransitionImpl transitionImpl, ArrayList records) {
        this.transitionImpl = transitionImpl;
        this.records = records;
    }

    /**
     * The transition has ended, or gone back to its start: no operation is transitioning any more.
     */
    public static void completeFrom(TransitionEffect effect) {
        for (Object record : effect.records) {
            ((Record) record).operation.transitioning = false;
        }
    }
}
