package app.channel.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Applies a TintInfo to a drawable as a colour filter.
 */
public final class DrawableTintApplier {
    private DrawableTintApplier() {
    }

    /**
     * The tint colour is the list's colour for the given state, blended with the tint mode (SRC_IN
     * when none is set). A tint with neither list nor mode clears the drawable's filter.
     */
    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        if (tint.hasTintList || tint.hasTintMode) {
            ColorStateList tintList = tint.hasTintList ? tint.tintList : null;
            PorterDuff.Mode tintMode = tint.hasTintMode ? tint.tintMode : PorterDuff.Mode.SRC_IN;
            drawable.setColorFilter(tintList == null || tintMode == null
                    ? null
                    : new PorterDuffColorFilter(tintList.getColorForState(state, Color.TRANSPARENT), tintMode));
        } else {
            drawable.clearColorFilter();
        }
    }
}
