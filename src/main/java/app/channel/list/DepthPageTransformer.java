package app.channel.list;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.studio.unionp2br.ui.fragments.HomeFragment;

/**
 * The Home banner slider's page transform: scales and fades pages by their distance from centre.
 */
public final class DepthPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        HomeFragment.applyDepthTransformFrom(page, position);
    }
}
