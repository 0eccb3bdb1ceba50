/*
 * Forwards touch events to an owner's static handler chosen by kind and returns that handler's
 * result as the consumed flag.
 */
package app.channel.list;

import android.view.MotionEvent;
import android.view.View;

import com.studio.unionp2br.player.TvCarPlayer;

/**
 * Touch handling chosen by kind: 2 is the VOD player's video surface.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 2: return TvCarPlayer.invokeOnPlayerViewTouch((TvCarPlayer) target, v, event);
        }
        // Any other kind leaves the event unconsumed, so the view's default handling runs.
        return false;
    }
}
