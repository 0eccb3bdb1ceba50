/*
 * Zero-argument action over a TransitionEffect host, a container ViewGroup and a transition
 * object. invoke runs one of two steps selected by kind and always returns Unit.INSTANCE. Kind 0
 * hands the container and transition to beginTransition on the host's transitionImpl. Kind 1
 * checks the host's records and either runs a fragment transition with fresh TransitionCallbacks
 * or sets an epicenter callback on the host's controllingTransition.
 */
package app.channel.list;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Iterator;

public final class FragmentTransitionAction extends Lambda implements SupplierAction {
    public final int kind;
    public final TransitionEffect fragmentHost;
    public final ViewGroup container;
    public final Object transition;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                fragmentHost.transitionImpl.beginTransition(
                        container,
                        transition
                );
                return Unit.INSTANCE;
            }
            default -> {
                final TransitionEffect host = fragmentHost;
                final ArrayList arrayList = host.records;
                TransitionImpl impl = host.transitionImpl;
                // True once a record is found whose operation is not transitioning
                boolean hasIdleRecord = false;
                // Records are scanned only when the list holds some; an empty list leaves
                // hasIdleRecord false and sends control to the epicenter branch.
                if (arrayList == null || !arrayList.isEmpty()) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        if (!((Record) it.next()).operation.transitioning) {
                            hasIdleRecord = true;
                            break;
                        }
                    }
                }
                if (hasIdleRecord) {
                    final TransitionCallbacks awaitingContainerChanges = new TransitionCallbacks();
                    // The fragment always comes from the first record, whichever record was found
                    // idle.
                    impl.runFragmentTransition(
                            ((Record) arrayList.get(0)).operation.fragment,
                            transition,
                            awaitingContainerChanges,
                            new CallbackAction(15, host)
                    );
                    // The callbacks are signalled only after runFragmentTransition has received
                    // them.
                    awaitingContainerChanges.signal();
                    return Unit.INSTANCE;
                }
                // Reached when there are no records or every record's operation is transitioning;
                // host.controllingTransition is passed to Checks.checkNotNull before use.
                Object controllingTransition = host.controllingTransition;
                Checks.checkNotNull(controllingTransition);
                impl.setEpicenterCallback(
                        controllingTransition,
                        new DelayedAction(13, host, container)
                );
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Parameter order picks the kind: transition before container gives kind 1, and the other
     * constructor gives kind 0.
     */
    public FragmentTransitionAction(TransitionEffect host, Object transition, ViewGroup container) {
        super(0);
        kind = 1;
        fragmentHost = host;
        this.transition = transition;
        this.container = container;
    }

    public FragmentTransitionAction(TransitionEffect host, ViewGroup container, Object transition) {
        super(0);
        kind = 0;
        fragmentHost = host;
        this.container = container;
        this.transition = transition;
    }
}
