package com.brarelia.newsappcommon.adapters;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.SectionItemView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter for the sections to go in the side menu. This derives from the base
 * swatch so it can contain sections, storylines, or events since they're all
 * represented by swatches.
 */
public class SectionsAdapter extends BaseAdapter {
	// Data
	protected ArrayList<NewsItemSwatch> sections;
	protected int storyLineMax;
	protected String group;
	protected int resource;
	protected SharedPreferences prefs;
	protected Model model;
	private NewsItemType type;

	// Views
	private SectionItemView selectedItem;

	// Listeners
	private MenuSelectionListener menuSelectionListener;

	/**
	 * Ctor.
	 * @param res the resource to use
	 * @param newsType the news type of the items to load
	 */
	public SectionsAdapter(final int res, final NewsItemType newsType) {
		prefs = new ApplicationConfiguration().getAppPrefs();
		model = new Model();

		resource = res;
		// Only this constructor sets type; the group constructor leaves it null, and getData
		// passes that null to the model.
		type = newsType;

		// The preference is stored as a string. The default "3" gives 3, and a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		storyLineMax = Integer.valueOf(prefs.getString("numStorylinesInMenu", "3"));

		getData();
	}

	/**
	 * Ctor.
	 * @param res the resource to use
	 * @param groupName the group to load items from
	 */
	public SectionsAdapter(final int res, final String groupName) {
		prefs = new ApplicationConfiguration().getAppPrefs();
		model = new Model();

		resource = res;
		group = groupName;
		storyLineMax = Integer.valueOf(prefs.getString("numStorylinesInMenu", "3"));

		getData();
	}

	/**
	 * Register the listener for menu items.
	 * @param listener The listener to use.
	 */
	public void registerMenuSelectionListener(final MenuSelectionListener listener) {
		menuSelectionListener = listener;
	}

	/**
	 * Refresh the data.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Reload and notify.
		getData();
		// The reload must run before the super call, so observers that re-query getCount and
		// getView see the new list.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// sections stays null until getData gets a non-null list, and the count is 0 until then.
		return sections != null ? sections.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		// An out-of-range position throws from ArrayList.get; it is not mapped to null.
		return sections != null ? sections.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(resource, parent, false);
		}

		final NewsItemSwatch newsItem = (NewsItemSwatch) getItem(position);
		final SectionItemView sectionItemView = new SectionItemView(view, newsItem, parent.getContext());
		sectionItemView.setup();
		// The listener is handed to the item view as well as used by the row click below.
		sectionItemView.registerMenuSelectionListener(menuSelectionListener);

		if (GlobalVals.selectedSectionId == newsItem.id) {

			selectedItem = sectionItemView;
		}

		// Handle the highlighting of the selected.
		if (GlobalVals.selectedSectionId == newsItem.id) {
			sectionItemView.setSelected(true);
		} else {
			sectionItemView.setSelected(false);
		}

		// Set up the view holder.
		view.setTag(sectionItemView);

		// Click listeners for the entries.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				sectionItemView.setSelected(true);
				if (selectedItem != null) {
					selectedItem.setSelected(false);
				}
				selectedItem = sectionItemView;
				// The previous id is captured before it is overwritten, so the listener gets both
				// the new item and the old selection.
				final int lastSelectedId = GlobalVals.selectedSectionId;
				GlobalVals.selectedSectionId = newsItem.id;

				if (menuSelectionListener != null) {
					menuSelectionListener.onMenuSectionClicked(newsItem, lastSelectedId);
				}
			}
		});
		return view;
	}

	/**
	 * Gets the news type for the adapter.
	 * @return the news type for the adapter
	 */
	public NewsItemType getType() {
		return type;
	}

	/**
	 * Load the data into memory from the cache.
	 */
	protected void getData() {
		final CopyOnWriteArrayList<NewsItemSwatch> temp = model.getSwatchesByTypeCached(type);

		if (temp != null) {
			// The cached list is copied, so later changes to it don't show here until the next
			// reload. A null result keeps the previous list.
			sections = temp.size() > 0 ? new ArrayList<NewsItemSwatch>(temp) : new ArrayList<NewsItemSwatch>();
		}
	}
}
