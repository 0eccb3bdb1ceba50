/*
 * Contract for setting a tint color list and a PorterDuff tint mode on an implementer's compound
 * drawables.
 */
package app.channel.list;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface TintableCompoundDrawables {

    void setSupportCompoundDrawablesTintList(ColorStateList tint);

    void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
