/*
 * Runnable that passes its host to one of four static ActionHost routines, chosen by kind, so one
 * class can be posted for several actions. Values 0, 1 and 2 select the scheduled, pending and
 * queued actions, and every other value runs the deferred one.
 */
package app.channel.list;

public final class ActionRunnable implements Runnable {
    // Selects which of the host's actions this runnable performs.
    public final int kind;

    public final ActionHost host;

    public ActionRunnable(ActionHost actionHost, int i) {
        this.kind = i;
        this.host = actionHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ActionHost.runScheduledAction(this.host);
                return;
            case 1:
                ActionHost.runPendingAction(this.host);
                return;
            case 2:
                ActionHost.runQueuedAction(this.host);
                return;
            default:
                ActionHost.runDeferredAction(this.host);
                return;
        }
    }
}
