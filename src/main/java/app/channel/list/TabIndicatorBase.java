package app.channel.list;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * Places a tab layout's selection indicator while it moves from one tab to another. By default
 * the indicator's left and right edges slide linearly from the start tab to the end tab.
 */
public class TabIndicatorBase {
    /**
     * The bounds of a tab within its layout, or empty bounds for no tab.
     */
    public RectF getTabBounds(TabLayout tabLayout, View tab) {
        if (tab == null) {
            return new RectF();
        }
        return new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
    }

    /**
     * Sets the indicator's horizontal bounds for the given fraction of the way from startView to
     * endView.
     */
    public void drawIndicator(TabLayout tabLayout, View startView, View endView, float fraction, Drawable indicator) {
        RectF start = getTabBounds(tabLayout, startView);
        RectF end = getTabBounds(tabLayout, endView);
        indicator.setBounds(
                (int) AnimationUtils.lerp(start.left, end.left, fraction),
                indicator.getBounds().top,
                (int) AnimationUtils.lerp(start.right, end.right, fraction),
                indicator.getBounds().bottom);
    }
}
