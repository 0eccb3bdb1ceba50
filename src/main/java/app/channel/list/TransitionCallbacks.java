package app.channel.list;

/**
 * Passed along with a fragment transition; signal marks that the transition may go ahead.
 */
public final class TransitionCallbacks {
    public boolean signalled;

    public void signal() {
        this.signalled = true;
    }
}
