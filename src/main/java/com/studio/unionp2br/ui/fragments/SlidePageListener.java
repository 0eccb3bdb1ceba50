/*
 * Keeps the banner title and the fragment's currentSlide in step with the selected page, whether
 * it was chosen by a swipe or by code.
 */
package com.studio.unionp2br.ui.fragments;

import androidx.viewpager2.widget.ViewPager2;

class SlidePageListener extends ViewPager2.OnPageChangeCallback {
    final HomeFragment homeFragment;

    public SlidePageListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        HomeFragment homeFragment = this.homeFragment;
        // Index i must be a valid position in bannerTitles.
        homeFragment.bannerTitle.setText(homeFragment.bannerTitles.get(i));
        homeFragment.currentSlide = i;
    }
}
