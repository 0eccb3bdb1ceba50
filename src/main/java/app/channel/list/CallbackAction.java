package app.channel.list;

/**
 * A callback run when a transition finishes; kind picks the static bridge on target that it calls.
 * Kind 15 completes the operations of a TransitionEffect.
 */
public final class CallbackAction implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 15: TransitionEffect.completeFrom((TransitionEffect) target); break;
        }
    }
}
