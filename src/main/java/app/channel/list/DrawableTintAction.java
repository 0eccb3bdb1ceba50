/*
 * Tints drawables from a shared BannerStyle's tint list. It applies either the whole state-aware
 * ColorStateList or the single color that list picks for the style's stateSet. Both methods leave
 * the drawable untouched when the style has no tint list.
 */
package app.channel.list;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableTintAction extends DrawableTintCallback {

    public final BannerStyle style;

    public DrawableTintAction(BannerStyle bannerStyle) {
        this.style = bannerStyle;
    }

    @Override // app.channel.list.DrawableTintCallback
    public final void applyTint(Drawable drawable) {
        BannerStyle bannerStyle = this.style;
        ColorStateList colorStateList = bannerStyle.tintList;
        if (colorStateList != null) {
            drawable.setTintList(colorStateList);
        }
    }

    @Override // app.channel.list.DrawableTintCallback
    public final void applyTintWithState(Drawable drawable) {
        BannerStyle bannerStyle = this.style;
        ColorStateList colorStateList = bannerStyle.tintList;
        if (colorStateList != null) {
            // When no entry matches stateSet, the list's default color is used. The drawable then
            // keeps one fixed color whatever its own state becomes.
            drawable.setTint(colorStateList.getColorForState(bannerStyle.stateSet, colorStateList.getDefaultColor()));
        }
    }
}
