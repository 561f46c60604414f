/*
 * Drives a slideshow inside an NBCViewPager found in the given root view. When a slideshow item is
 * set, setViews attaches a SlideShowPagerAdapter if the pager has none and forwards page and click
 * events to optional listeners. It also records analytics, fixes page scrolling at 700 ms and
 * jumps to the start position without animation. getCount, getSlideMediaItem, nextSlide and
 * setCaptionsVisible use the adapter field, which is assigned only in that step.
 */
package com.brarelia.newsappui.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.SlideShowPagerAdapter;

import java.util.List;

public class SlideShowView {
    private final AnalyticsEventTracker eventTracker;
    /**
     * The page shown first by showSlideShow, selected without a scroll animation.
     */
    private final int startPos;
    private NewsItem slideShow;
    private List slideItems;
    private SlideShowPagerAdapter adapter;
    private ViewPager.OnPageChangeListener slideChangeListener;
    private View.OnClickListener slideClickListener;
    private NBCViewPager slideShowPager;

    public SlideShowView(ViewGroup rootView, NewsItem slideShow, List slideItems,
                         int startPos) {
        findImportantViews(rootView);
        eventTracker = D.I().getEventTracker();
        this.slideShow = slideShow;
        this.slideItems = slideItems;
        this.startPos = startPos;
    }

    private void animateVisibility(View v, boolean show) {
        // Animates only a real change, either showing a view that is not visible or hiding one
        // that is not gone; for example, hiding a VISIBLE caption fades alpha from 1 to 0 over 300
        // ms and leaves it GONE.
        if ((show && v.getVisibility() != View.VISIBLE) || (!show && v.getVisibility() != View.GONE)) {
            Animation logoAnim = new AlphaAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
            logoAnim.setDuration(300);
            v.startAnimation(logoAnim);
            // Visibility is set right after the animation starts; the running animation still
            // draws the fade.
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void findImportantViews(ViewGroup popupLayout) {
        slideShowPager = (NBCViewPager) popupLayout.findViewById(R.id.slideShowPager);
    }

    private void showSlideShow() {
        // An adapter is created only if the pager has none, so repeated setViews calls keep the
        // existing pages; the click wrapper reads slideClickListener at click time, so that
        // listener can be set before or after.
        if (slideShowPager.getAdapter() == null) {
            adapter = new SlideShowPagerAdapter(slideItems, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slideClickListener != null) {
                        slideClickListener.onClick(v);
                    }
                }
            });
            slideShowPager.setAdapter(adapter);
            // Keeps one page on each side of the current page alive.
            slideShowPager.setOffscreenPageLimit(1);
        }

        slideShowPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (slideChangeListener != null) {
                    slideChangeListener.onPageSelected(position);
                }

                // Page 0 is not tracked; for example, with 5 items, selecting any of pages 1 to 4
                // fires trackActionSlideshowPage.
                if (position > 0 && position < slideItems.size()) {
                    eventTracker.trackActionSlideshowPage(slideShow);
                }
            }
        });
        slideShowPager.setPageTransformer(true, new PagerTransform());
        slideShowPager.useFixedSpeedScroller(700);
        eventTracker.trackActionLaunchSlideshow(slideShow);
        // false jumps straight to startPos without animating.
        slideShowPager.setCurrentItem(startPos, false);
    }

    public int getCount() {
        return adapter.getCount();
    }

    public NewsItem getSlideMediaItem() {
        final int pos = slideShowPager.getCurrentItem();
        return adapter.getItemForPosition(pos);
    }

    public void nextSlide() {
        int currPos = slideShowPager.getCurrentItem();
        // Wraps to the first slide after the last; for example, with 5 slides at position 4,
        // nextPos is 0 and the jump is not animated because 0 is not greater than 4, while moving
        // from 2 to 3 scrolls smoothly.
        int nextPos = (currPos + 1) % adapter.getCount();
        slideShowPager.setCurrentItem(nextPos, nextPos > currPos);
    }

    public void setCaptionsVisible(boolean visible) {
        // Only pages currently attached as children are animated; the adapter is also told, so
        // pages created later use the same caption visibility.
        for (int i = 0; i < slideShowPager.getChildCount(); i++) {
            final View slide = slideShowPager.getChildAt(i);
            if (slide != null) {
                final View caption = slide.findViewById(R.id.summary);
                if (caption != null) {
                    animateVisibility(caption, visible);
                }
            }
        }
        adapter.setCaptionVisibility(visible);
    }

    public void setOnSlideChangeListener(ViewPager.OnPageChangeListener listener) {
        slideChangeListener = listener;
    }

    public void setOnSlideClickListener(View.OnClickListener listener) {
        slideClickListener = listener;
    }

    public void setViews() {
        if (slideShow != null) {
            showSlideShow();
        }
    }
}
