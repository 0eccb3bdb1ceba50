/*
 * Captures, once at construction, whether the default locale lays text out right to left. It also
 * fixes first-strong-LTR as the default direction heuristic and mode as 2. Later locale changes
 * are not reflected.
 */
package app.channel.list;

import android.text.TextUtils;
import android.view.View;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;

import java.util.Locale;

public final class LayoutDirectionConfig {

    public final boolean isRtl;
    public final TextDirectionHeuristicCompat defaultTextDirection;
    public final int mode;


    public LayoutDirectionConfig() {
        isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
        defaultTextDirection = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
        mode = 2;
    }


}
