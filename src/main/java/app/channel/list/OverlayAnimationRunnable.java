package app.channel.list;

import androidx.appcompat.widget.ActionBarOverlayLayout;

/**
 * Mode 0 slides the bar back to its resting offset; any other mode slides it up by its own height
 * to hide it.
 */
public final class OverlayAnimationRunnable implements Runnable {
    public final int mode;
    public final ActionBarOverlayLayout layout;

    public OverlayAnimationRunnable(ActionBarOverlayLayout actionBarOverlayLayout, int mode) {
        this.mode = mode;
        this.layout = actionBarOverlayLayout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ActionBarOverlayLayout actionBarOverlayLayout = this.layout;
                // Called before starting a new animation; the new one and its listener are stored
                // in A.
                actionBarOverlayLayout.h();
                actionBarOverlayLayout.A = actionBarOverlayLayout.h.animate().translationY(0.0f).setListener(actionBarOverlayLayout.B);
                return;
            default:
                ActionBarOverlayLayout actionBarOverlayLayout2 = this.layout;
                actionBarOverlayLayout2.h();
                // Moves up by the current height, so a bar with zero height does not move.
                actionBarOverlayLayout2.A = actionBarOverlayLayout2.h.animate().translationY(-actionBarOverlayLayout2.h.getHeight()).setListener(actionBarOverlayLayout2.B);
                return;
        }
    }
}
