package com.brarelia.newsappcommon.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.ViewSizer;
import com.brarelia.newsappcommon.views.ImageViewThumbnail;
import com.brarelia.newsappcommon.views.StoryGridView;
import com.brarelia.newsappcommon.views.TileView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter for the The news feed selected by the user.
 */
public class StoriesMultiSectionsAdapter extends BaseAdapter {
	private int layoutResId;								// The id of the layout to use for each item.
	private CopyOnWriteArrayList<NewsItemSwatch> swatchCache;	// The list of news items from the source.
	private ViewSizer viewSizer = null;

	// Gallery Block animation related.
	private boolean isGrowing = false;						// Flag to indicate growing or shrinking of gallery square.
	private ArrayList<Integer> additionsList;				// List of items that are being modified. (these are hidden initially)
	private int removalOffset = 0;							// Offset to correctly account for removal of gallery square.

	// All the views this adapter has created.
	private final Set<View> tileViews = new HashSet<View>();

	// Offset used to create paired squares and single horizontal blocks
	private int offset = 0;

	/**
	 * Ctor.
	 * @param res The id of the layout to use when creating a new view.
	 * @param sizer The sizer to use to size new views
	 */
	public StoriesMultiSectionsAdapter(final int res, final ViewSizer sizer, final CopyOnWriteArrayList<NewsItemSwatch> swatchesCache) {
		layoutResId = res;
		viewSizer = sizer;
		swatchCache = swatchesCache;
	}

	/**
	 * Ctor.
	 * @param res The id of the layout to use when creating a new view.
	 */
	public StoriesMultiSectionsAdapter(final int res, final CopyOnWriteArrayList<NewsItemSwatch> swatchesCache) {
		layoutResId = res;
		swatchCache = swatchesCache;
	}

	/**
	 * Update the layout resource id to use for creating new views in this adapter.
	 * @param res The layout resource id.
	 */
	public void updateLayout(final int res) {
		layoutResId = res;
	}

	/**
	 * Set the list of items that are "new"
	 * @param diffList
	 */
	public void setAdditionsList(final ArrayList<Integer> diffList) {
		additionsList = diffList;
	}

	/**
	 * Sets the difference of old N new.
	 * @param num The difference.
	 */
	public void setRemovalCount(final int num) {
		removalOffset = num;
	}

	/**
	 * Signal the adapter that we are in growing or shrinking mode.
	 * We will be hiding the adds.
	 * @param flag
	 */
	public void setIsGrowing(final boolean flag) {
		isGrowing = flag;
	}

	/**
	 * Sets the source news items.
	 * @param items The items to use.
	 */
	public void setSwatches(final CopyOnWriteArrayList<NewsItemSwatch> items) {
		swatchCache = items;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count drops the first offset swatches. For example, 10 swatches with offset 2 give 8
		// positions. removalOffset is not applied here.
		return swatchCache == null ? 0 : swatchCache.size() - offset;
	}

	@Override
	public Object getItem(final int position) {
		// The list index is offset + position - removalOffset. For example, offset 2,
		// removalOffset 1 and position 3 read index 4. Only the upper bound is checked, so callers
		// must keep offset + position >= removalOffset.
		return swatchCache != null && (offset + position) - removalOffset < swatchCache.size() ? swatchCache.get((offset + position) - removalOffset) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final NewsItemSwatch newsItem = (NewsItemSwatch) getItem(position);

		View layout = convertView;
		// With no item, a fresh empty view is inflated and convertView is ignored.
		if (newsItem != null) {
			int resId = layoutResId;

			if (layout == null) {
				final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				layout = inflater.inflate(resId, parent, false);
			}

			// Only the three-argument constructor sets a sizer, so views may be left unsized.
			if (viewSizer != null) {
				viewSizer.resize(layout);
			}

			// Set the size.
			if (GlobalVals.isLargeLayout) {
				getViewLarge(position, parent, layout, newsItem);
			} else {
				getViewStandard(layout, newsItem);
			}

		} else {
			// No swatch, make it empty.
			layout = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		}

		// Clicks open details only when the host is a MagnifiedListActivity; otherwise rows get no
		// click listener here.
		if (parent.getContext() instanceof MagnifiedListActivity) {
			// Set listener to open story details.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (newsItem == null) {
						return;
					}
					((MagnifiedListActivity) parent.getContext()).showDetails((offset + position) - removalOffset, newsItem);

					// -2, -1 and -3 are checked as the Saved, History and Search selections. -1
					// and -2 match the ids SavedAndHistoryAdapter assigns.
					if (GlobalVals.selectedSectionId == GlobalVals.SAVED_SECTION_ID) {
						EventTracker.trackEventOpenFromSaved();
					}
					if (GlobalVals.selectedSectionId == GlobalVals.HISTORY_SECTION_ID) {
						EventTracker.trackEventOpenFromHistory();
					}
					if (GlobalVals.selectedSectionId == GlobalVals.SEARCH_SECTION_ID) {
						EventTracker.trackEventOpenFromSearch();
					}
					// The layout events are checked separately from the section events, so one
					// click can log two events.
					if (layoutResId == R.layout.cell_standard) {
						EventTracker.trackEventOpenFromList();
					}
					if (layoutResId == R.layout.cell_magnified) {
						EventTracker.trackEventOpenFromMag();
					}
				}
			});
		}

		return layout;
	}

	/**
	 * Get the standard view.
	 * @param view The view to use.
	 * @param newsItem The item to user.
	 */
	protected void getViewStandard(final View view, final NewsItemSwatch newsItem) {
		final StoryGridView storyHeadlineView = new StoryGridView(view, layoutResId, newsItem);
		storyHeadlineView.setup();

		view.setTag(R.id.tagId_viewHolder, storyHeadlineView);
		// Only standard-layout views are recorded, so clearAllViews never touches large-layout
		// tiles.
		tileViews.add(view);
	}

	/**
	 * Gets the larger layout for a block.
	 * @param position The position in the list.
	 * @param parent The parent of the view.
	 * @param view The view being worked on.
	 * @param newsItem The item to use.
	 */
	protected void getViewLarge(final int position, final ViewGroup parent, final View view, final NewsItemSwatch newsItem) {
		// Adjust the story information to match the gallery.
		final TileView storyVideoView = new TileView(view, newsItem, new ImageViewThumbnail());
		storyVideoView.setLaodingResId(R.drawable.empty_tile_video);
		storyVideoView.setup(true);

		view.setTag(R.id.tagId_viewHolder, storyVideoView);

		final int padding = (int) view.getResources().getDimension(R.dimen.gallery_block_spacing);
		view.setPadding(padding, padding, padding, padding);

		// While growing, newly added positions are collapsed to 0x0, so they start hidden until
		// the size is changed elsewhere.
		if (additionsList != null
			&& additionsList.contains(position)
			&& isGrowing) {

			// This relies on the view having layout params, which inflating with the parent
			// provides.
			view.getLayoutParams().width = 0;
			view.getLayoutParams().height = 0;
		}
	}

	/**
	 * Set the offset to use for each item. This is used for multi sized blocks.
	 * @param newOffset The offset to use.
	 */
	public void setOffset(final int newOffset) {
		offset = newOffset;
	}

	/**
	 * Null out references so they can be collected by the system.
	 */
	public void clearAllViews() {
		// Every recorded view loses its holder tag, but only StoryGridView holders get clearView.
		for (final View view : tileViews) {
			final Object viewWrapper = view.getTag(R.id.tagId_viewHolder);
			if (viewWrapper != null) {
				if (viewWrapper instanceof StoryGridView) {
					((StoryGridView) viewWrapper).clearView();
				}

				view.setTag(R.id.tagId_viewHolder, null);
			}
		}

		// Emptying the set drops this adapter's references so the views can be collected.
		tileViews.clear();
	}
}
