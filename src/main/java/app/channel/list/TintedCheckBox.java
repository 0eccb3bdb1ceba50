/*
 * Checkbox that can tint its button from theme colors. With useMaterialThemeColors on, a
 * four-state ColorStateList built from colorControlActivated, colorOnSurface and colorSurface
 * becomes the button tint; turning the flag off clears the tint. On attach, the tint is applied
 * again if the flag is on and no tint list is set.
 */
package app.channel.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.color.MaterialColors;
import com.studio.unionp2br.R;

public final class TintedCheckBox extends AppCompatCheckBox {

    /**
     * [[Enabled, Checked], [Enabled, NotChecked], [Disabled, Checked], [Disabled, NotChecked]]
     */
    public static final int[][] CHECKED_STATES =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    /**
     * Cached once built, so theme colors are read only the first time.
     */
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public TintedCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            // Colors match CHECKED_STATES by index: checked and enabled uses the activated color
            // at 1, unchecked and enabled uses on-surface at 0.54, and both disabled states use
            // on-surface at 0.38, so disabled boxes look alike whether checked or not.
            int[] colors = new int[4];
            // [Enabled, Checked], [Enabled, NotChecked], [Disabled, Checked], [Disabled, NotChecked]
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            // ColorStateList picks the first spec that matches the view state, and a negative
            // attribute in a spec requires that state to be absent.
            tintList = new ColorStateList(CHECKED_STATES, colors);
        }
        return tintList;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme tint when the flag is on but no tint list is present; any tint list
        // already set is left alone.
        if (useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }
}
