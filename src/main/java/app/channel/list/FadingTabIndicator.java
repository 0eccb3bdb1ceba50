package app.channel.list;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.tabs.TabLayout;

public class FadingTabIndicator
  extends TabIndicatorBase {

    @Override
    public final void drawIndicator(TabLayout tabLayout, View startView, View endView, float fraction, Drawable drawable) {
        // The indicator jumps from the start tab to the end tab at fraction 0.5. Alpha is the factor
        // times 255, and only the horizontal bounds change.
        RectF bounds = getTabBounds(tabLayout, fraction < 0.5f ? startView : endView);
        float factor = fraction < 0.5f ? AnimationUtils.lerp(1.0f, 0.0f, 0.0f, 0.5f, fraction) : AnimationUtils.lerp(0.0f, 1.0f, 0.5f, 1.0f, fraction);
        drawable.setBounds((int) bounds.left, drawable.getBounds().top, (int) bounds.right, drawable.getBounds().bottom);
        drawable.setAlpha((int) (255.0f * factor));
    }
}
