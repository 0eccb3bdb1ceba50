/*
 * Runnable that passes its host to one of four static ActionHost routines, chosen by kind, so one
 * class can be posted for several actions. Values 0, 1 and 2 focus the category list's first row,
 * the Movies button and the Series button, and every other value runs the long-press favourite.
 */
package app.channel.list;

public final class ActionRunnable implements Runnable {
    // Selects which of the host's actions this runnable performs.
    public final int kind;

    public final ActionHost host;

    public ActionRunnable(ActionHost actionHost, int kind) {
        this.kind = kind;
        this.host = actionHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ActionHost.callFocusGridFirstItem(this.host);
                return;
            case 1:
                ActionHost.callFocusMoviesButton(this.host);
                return;
            case 2:
                ActionHost.callFocusSeriesButton(this.host);
                return;
            default:
                ActionHost.callToggleFavoriteSelected(this.host);
                return;
        }
    }
}
