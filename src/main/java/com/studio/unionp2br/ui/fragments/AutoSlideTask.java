/*
 * Moves the home banner slider one page forward, shows that page's title, stores the index in the
 * fragment's currentSlide and reschedules itself four seconds later.
 */
package com.studio.unionp2br.ui.fragments;

import java.util.ArrayList;

class AutoSlideTask implements Runnable {
    final HomeFragment homeFragment;
    final ArrayList slides;

    public AutoSlideTask(HomeFragment homeFragment, ArrayList arrayList) {
        this.homeFragment = homeFragment;
        this.slides = arrayList;
    }

    @Override // java.lang.Runnable
    public void run() {
        HomeFragment homeFragment = this.homeFragment;
        // Wraps around: with 3 slides, index 2 moves on to 0.
        homeFragment.currentSlide = (homeFragment.currentSlide + 1) % this.slides.size();
        homeFragment.viewPager.setCurrentItem(homeFragment.currentSlide, true);
        homeFragment.bannerTitle.setText(homeFragment.bannerTitles.get(homeFragment.currentSlide));
        homeFragment.autoSlideHandler.postDelayed(this, 4000L);
    }
}
