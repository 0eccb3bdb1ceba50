package app.channel.list;

import android.view.View;

/**
 * Shows each scroll indicator while the view can still scroll its way.
 */
public final class ScrollHelper {
    private ScrollHelper() {
    }

    public static void updateScrollIndicators(View view, View upIndicator, View downIndicator) {
        if (upIndicator != null) {
            upIndicator.setVisibility(view.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (downIndicator != null) {
            downIndicator.setVisibility(view.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
