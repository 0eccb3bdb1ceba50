package app.channel.list;

import android.content.res.ColorStateList;

/**
 * A tint list and the state set that picks its colour.
 */
public final class BannerStyle {
    public ColorStateList tintList;
    public int[] stateSet;
}
