/*
 * Runnable that sets an ActionBarOverlayLayout's bar offset at once: mode 0 sets the hide offset
 * to 0, and any other mode sets it to the action bar container's height.
 */
package app.channel.list;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.studio.unionp2br.R;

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
                // Any running animation of the bar is stopped before it is set back.
                this.layout.setActionBarHideOffset(0);
                return;
            // An offset equal to the container's height hides the bar entirely, while 0 leaves it
            // fully shown.
            default:
                this.layout.setActionBarHideOffset(this.layout.findViewById(R.id.action_bar_container).getHeight());
                return;
        }
    }
}
