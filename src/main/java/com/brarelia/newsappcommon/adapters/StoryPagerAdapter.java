package com.brarelia.newsappcommon.adapters;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.StoryView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads individual views in the same way as ListView and GridView, except that this loads one view at a time for viewing
 * in a ViewPager.  It implements PagerAdapter.
 */
public class StoryPagerAdapter extends NBCPagerAdapter {

	private Set<StoryView> storyViews = new HashSet<StoryView>();
	private CopyOnWriteArrayList<NewsItemSwatch> swatchesStories;
	private Model model = new Model();

	/**
	 * Ctor.
	 *
	 * @param swatches The news items to load.
	 */
	public StoryPagerAdapter(final CopyOnWriteArrayList<NewsItemSwatch> swatches) {
		swatchesStories = swatches;
	}

	/**
	 * Sets up the view for this position.
	 *
	 * @param collection The parent to use.
	 * @param position   The position to load.
	 * @return The loaded view.
	 */
	@Override
	public Object instantiateItem(final ViewGroup collection, final int position) {

		final LayoutInflater inflater = LayoutInflater.from(collection.getContext());
		final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.story_vertical, collection, false);

		final NewsItem currItem = getItem(position);

		// If the item isn't cached, the layout is returned without being added to the pager and
		// shows nothing.
		if (currItem != null) {
			final StoryView detailsView = new StoryView(layout, currItem, position, 0);
			detailsView.setViews();
			layout.setTag(R.id.tagId_viewHolder, detailsView);
			storyViews.add(detailsView);
			collection.addView(layout);
		}

		return layout;
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, there is no null check, so the list must be non-null.
		return swatchesStories.size();
	}

	@Override
	public void destroyItem(final View collection, final int position, final Object view) {
		// This assumes the object is the view built in instantiateItem, carrying a StoryView tag
		// or none.
		final StoryView viewWrapper = (StoryView) ((View) view).getTag(R.id.tagId_viewHolder);
		if (viewWrapper != null) {
			// The view is unregistered before its last reference is dropped, so it stops receiving
			// events.
			viewWrapper.unregisterFromEvents();
			storyViews.remove(viewWrapper);
			((View) view).setTag(R.id.tagId_viewHolder, null);
		}

		((ViewPager) collection).removeView((View) view);
	}

	/**
	 * Gets rid of the references to the view to allow the garbage collector to
	 * do its thing.
	 */
	public void clearViews() {
		for (final StoryView viewWrapper : storyViews) {
			viewWrapper.unregisterFromEvents();
		}

		// This leaves views in the pager and their tags in place; it only unregisters and forgets
		// them.
		storyViews.clear();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	/**
	 * Force getting a new view each time.
	 */
	@Override
	public int getItemPosition(final Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on each
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public NewsItem getItem(final int position) {
		// Positions past the end give null, and a negative position throws.
		if (position < swatchesStories.size()) {
			NewsItemSwatch swatch = swatchesStories.get(position);
			if (swatch != null) {
				// This may return null when the swatch id isn't cached yet.
				return model.getNewsItemCached(swatch.id);
			}
		}

		return null;
	}
}
