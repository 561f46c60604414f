package com.brarelia.newsappcommon.adapters;

import android.support.v4.view.PagerAdapter;

import com.brarelia.newsappcommon.model.data.NewsItem;

/**
 * Extends the PagerAdapater to define a new interface for getting news items at a given position.
 */
public abstract class NBCPagerAdapter extends PagerAdapter {
	
	/**
	 * Gets the news item at a given position.
	 * @param position the position of the news item in the ViewPager.
	 * @return the news item at the position
	 */
	public abstract NewsItem getItem(final int position);

}
