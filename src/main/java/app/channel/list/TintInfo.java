package app.channel.list;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A tint to apply: its colour list and blend mode, each with a flag telling whether it is set.
 */
public final class TintInfo {
    public ColorStateList tintList;
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
}
