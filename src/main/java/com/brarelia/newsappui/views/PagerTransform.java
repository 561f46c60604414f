package com.brarelia.newsappui.views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Slideshow page transition: the page leaving to the left stays in place and fades out while the
 * next page slides in over it.
 */
public class PagerTransform implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            // Off screen: reset what an earlier transition left behind.
            page.setAlpha(1f);
            page.setTranslationX(0f);
        } else if (position < 0f) {
            // Leaving to the left: hold it in place and fade it.
            page.setAlpha(1f + position);
            page.setTranslationX(page.getWidth() * -position);
        } else {
            page.setAlpha(1f);
            page.setTranslationX(0f);
        }
    }
}
