/*
 * Pages through a list of news items as image slides, each inflated from the image_item layout and
 * bound by ImageItemView with one shared click listener. A null list is replaced by an empty one,
 * giving a count of zero. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds
 * every page. Caption visibility goes through a static ImageItemView method, not through any
 * single slide.
 */
package com.brarelia.newsappui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.views.ImageItemView;

import java.util.ArrayList;
import java.util.List;

public class SlideShowPagerAdapter extends PagerAdapter {

    private List slideItems;
    private View.OnClickListener slideClickListener;

    public SlideShowPagerAdapter(List newSlideItems, View.OnClickListener slideClickListener) {
        slideItems = newSlideItems;
        if (newSlideItems == null) {
            slideItems = new ArrayList();
        }
        this.slideClickListener = slideClickListener;
    }

    /**
     * Creates an image slide. Does not insert the slide into the view.
     *
     * @param parent the view that the slide will be inserted into.
     * @param slideIndex the slide index for the desired slide.
     */
    private View createSlide(ViewGroup parent, int slideIndex) {
        // Each element is cast to NewsItem, so an element of any other type throws
        // ClassCastException here.
        NewsItem newsItem  = (NewsItem) slideItems.get(slideIndex);
        // Inflated with attachToRoot false so the parent supplies layout params, while
        // instantiateItem does the attaching.
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                                                   .inflate(R.layout.image_item, parent, false);
        new ImageItemView(view, newsItem, slideClickListener).setViews();

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slideItems.size();
    }

    /**
     * Returns the news item for current paged slide.
     */
    public NewsItem getItemForPosition(int position) {
        NewsItem newsItem = null;

        // Example: with 3 slides, position 3 returns null instead of throwing; a negative position
        // still throws from List.get.
        if (position < slideItems.size()) {
            newsItem = (NewsItem) slideItems.get(position);
        }

        return newsItem;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup parent, int position) {
        View view = createSlide(parent, position);
        parent.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setCaptionVisibility(boolean visibility) {
        ImageItemView.setCaptionVisibility(visibility);
    }
}
