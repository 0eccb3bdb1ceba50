package app.channel.list;

import android.graphics.drawable.Drawable;

/**
 * Tints drawables: applyTint with a tint that follows the drawable's state, applyTintWithState
 * with the one colour of a fixed state.
 */
public abstract class DrawableTintCallback {
    public abstract void applyTint(Drawable drawable);

    public abstract void applyTintWithState(Drawable drawable);
}
