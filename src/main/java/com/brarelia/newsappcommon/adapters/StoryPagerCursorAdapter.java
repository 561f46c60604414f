package com.brarelia.newsappcommon.adapters;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.views.StoryDetailsReaderViewPhone;
import com.brarelia.newsappcommon.views.StoryLineDetailsReaderView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pager adapter backed by a cursor of stories. It also builds the story views for each page.
 */
public class StoryPagerCursorAdapter extends NBCPagerAdapter {

	/**
	 * Indexed by pager position, null where no view is built yet or it was destroyed. It grows
	 * when a view is stored at or past its current size.
	 */
	private final ArrayList<StoryDetailsReaderViewPhone> storyViews = new ArrayList<>();

	private final Hashtable<View, Runnable> pendingBuilds = new Hashtable<View, Runnable>();

	private final Model model = new Model();
	private int count = 0;

	private Cursor cursor;

	private NBCActivity activity;

	private final ThumbnailFactory thumbnailFactory;

	private static Handler handler = new Handler();

	/**
	 * Static, so it is shared by every adapter instance. It counts the delayed builds posted so
	 * far, and each build decrements it when it runs or is cancelled.
	 */
	private static int instantiatingViews = 0;

	public StoryPagerCursorAdapter(Cursor cursor, NBCActivity activity, final ThumbnailFactory thumbnailFactory) {
		this.cursor = cursor;
		this.activity = activity;
		this.thumbnailFactory = thumbnailFactory;
		// load up the number of items in the cursor, that way we can set the null
		// at appropriate indexes
		int count = getCount();
		for (int i = 0; i < count; i++) {
			storyViews.add(null);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final NewsItem currItem = getItem(position);

		ViewGroup layout;

		// if the item is not null, it's a valid, loaded story.
		if (currItem != null) {
			final ViewGroup temp = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.story_vertical_list,container,false);

			// Builds are staggered one second apart. With two builds pending, this one runs after
			// 2 × 1000 = 2000 ms.
			final Runnable build = new Runnable() {
				@Override
				public void run() {
					pendingBuilds.remove(temp);
					// we start with the story provided, and then add on additional stories as necessary
					CopyOnWriteArrayList<NewsItemSwatch> swatchesStories = new CopyOnWriteArrayList<NewsItemSwatch>();
					swatchesStories.add(new NewsItemSwatch(currItem));
					// The view starts with only this story at index 0. addStorylines appends the
					// rest of its story line afterwards.
					StoryDetailsReaderViewPhone detailsView = new StoryLineDetailsReaderView(temp,container.getContext(), position, 0, swatchesStories, thumbnailFactory);
					detailsView.setHidden(false);
					detailsView.setSelected(0, false);
					detailsView.showStoryComponents();

					// now, with the current story loaded, load the additional stories of its story line
					addStorylines(currItem,swatchesStories,detailsView);

					// destroyItem reads this tag to find the wrapper it must pause. A page
					// destroyed before this runs has no tag yet.
					temp.setTag(R.id.tagId_viewHolder, detailsView);

					// The list grows to reach positions past its current size.
					while (storyViews.size() <= position) {
						storyViews.add(null);
					}
					storyViews.set(position, detailsView);

					instantiatingViews--;
				}
			};
			pendingBuilds.put(temp, build);
			handler.postDelayed(build, instantiatingViews * 1000);
			// Incremented after posting, so this page's delay uses the count of builds that were
			// already pending.
			instantiatingViews++;
			layout = temp;
		}
		// if no story is found for the position, we'll simply return a view with an error message.
		else {
			layout = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.story_error_message,container,false);
		}

		((ViewPager) container).addView(layout);
		return layout;
	}

	/**
	 * Replaces the backing cursor.
	 */
	public void setCursor(Cursor cursor){
		this.cursor = cursor;
	}

	// the async functionality for loading all the stories associated with this one
	private void addStorylines(final NewsItem currItem, final CopyOnWriteArrayList<NewsItemSwatch> swatchesStories, final StoryDetailsReaderViewPhone detailsView){
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				String storyLine = null;
				if (currItem.getStoryLineTag() != null) {
					storyLine = currItem.getStoryLineTag().id;
				}
				if (storyLine != null) {
					model.addStoriesFromSectionId(swatchesStories, DataHelpers.toNewsItemId(storyLine));
					// Starts at 1 so the current story at index 0 is kept. Only the first later
					// copy of it is removed.
					for (int i = 1; i < swatchesStories.size(); i++) {
						NewsItemSwatch swatch = swatchesStories.get(i);
						if (swatch.id == currItem.getId()) {
							swatchesStories.remove(swatch);
							break;
						}
					}
					return true;
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// The view is laid out again only when a story line was actually loaded.
				if (result) {
					detailsView.setParams();
					detailsView.setBottomPeekBehavior();
				}
			}
		}.execute();
	}

	/**
	 * Sets the selected story line entry for the story at the specified position, if its view exists.
	 */
	public void setStoryLinePosition(int positionX, int positionY) {
		if (positionX < storyViews.size()) {
			StoryDetailsReaderViewPhone viewWrapper = storyViews.get(positionX);
			if (viewWrapper != null) {
				viewWrapper.setSelected(positionY, false);
			}
		}
	}

	/**
	 * Gets the selected story line entry for the story at the specified position, or -1 if its view doesn't exist.
	 */
	public int getStoryLinePosition(int position) {
		return position < storyViews.size() && storyViews.get(position) != null ? storyViews.get(position).getSelectedPosition() : -1;
	}

	/**
	 * This implementation returns the current count of the managed cursor, if that changes
	 * this will update the associated pager, and notify
	 */
	@Override
	public int getCount() {
		// Reading the count has a side effect. When the count changes, the pager is notified. The
		// stored count starts at 0, so a non-empty cursor notifies during construction.
		int i = cursor == null ? 0 : cursor.getCount();
		if (i != count) {
			count = i;
			notifyDataSetChanged();
		}
		return count;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		Runnable pendingBuild = pendingBuilds.remove(view);
		if (pendingBuild != null) {
			handler.removeCallbacks(pendingBuild);
			instantiatingViews--;
		}
		StoryDetailsReaderViewPhone viewWrapper = (StoryDetailsReaderViewPhone) ((View) view).getTag(R.id.tagId_viewHolder);
		if (viewWrapper != null) {
			viewWrapper.onPause();
			if (position < storyViews.size()) {
				storyViews.set(position, null);
			}
			((View) view).setTag(R.id.tagId_viewHolder, null);
		}
		((ViewPager) collection).removeView((View) view);
	}


	public void clearViews() {
		for (Runnable pendingBuild : pendingBuilds.values()) {
			handler.removeCallbacks(pendingBuild);
			instantiatingViews--;
		}
		pendingBuilds.clear();

		for (StoryDetailsReaderViewPhone viewWrapper : storyViews) {
			if (viewWrapper != null) {
				viewWrapper.onPause();
			}
		}
		storyViews.clear();
		activity = null;
	}

	public void notifySnappedPosition() {
		for (StoryDetailsReaderViewPhone viewWrapper : storyViews) {
			if (viewWrapper != null) {
				viewWrapper.notifySnappedPosition();
				
				// Needs activity, which clearViews nulls. Views built after clearViews can still
				// be here.
				if (activity != null) {
					viewWrapper.setMenu(activity.getMainMenu());
				}
			}
		}

	}

	public void setVisibilityOnViews(int visibility) {
		for (StoryDetailsReaderViewPhone viewWrapper : storyViews) {
			if (viewWrapper != null) {
				viewWrapper.setVisibilityOnViews(visibility);
			}
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as gone, so each notifyDataSetChanged destroys and rebuilds all
		// pages.
		return POSITION_NONE;
	}

	private final Hashtable<Integer, NewsItemSwatch> swatches = new Hashtable<Integer, NewsItemSwatch>(10);
	/**
	 * Reads the swatch at the given position from the cursor and returns the cached story for it,
	 * or null if there is none.
	 */
	@Override
	public NewsItem getItem(int position) {
		try {
			// A closed cursor, an out-of-range position or an IllegalStateException all give null,
			// which instantiateItem shows as the error layout.
			if (!cursor.isClosed() && position < cursor.getCount()) {
				if (cursor.moveToPosition(position)) {
					NewsItemSwatch swatch = null;

					if (0 == 0) {
						swatch = DatabaseReader.extractNewsItemSwatchWithStaticIndices(cursor);
						swatches.put(position, swatch);
					}
					if (swatch != null) {
						// The story comes from the model's cache. It is null when not cached,
						// which gives the error page.
						return new Model().getNewsItemCached(swatch.id);
					}
				}
			}
		}
		catch (IllegalStateException e) {
		}
		return null;
	}

	/**
	 * Given a particular position, this will retrieve the current story the story line has
	 * selected.
	 */
	public NewsItem getItemFromStoryLine(int position) {
		return ((position < storyViews.size()) && storyViews.get(position) != null) ? storyViews
				.get(position).getSelectedStory() : null;
	}
}
