package com.brarelia.newsappcommon.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.SectionItemView;

import java.util.ArrayList;

/**
 * Adapter for the History and Saved items in the side menu.
 */
public class SavedAndHistoryAdapter extends BaseAdapter {
	// Views
	private final ArrayList<NewsItemSwatch> sections;
	private final int resource;
	private SectionItemView selectedItem;

	// Listeners
	private MenuSelectionListener menuSelectionListener;

	/**
	 * Ctor.
	 * @param res The resource id of the view holder to use.
	 */
	public SavedAndHistoryAdapter(final int res) {
		resource = res;

		// Saved is added before History, so Saved is always position 0 and History position 1.
		sections = new ArrayList<NewsItemSwatch>();
		setupSaved();
		setupHistory();
	}

	/**
	 * Build the swatch for History.
	 */
	private void setupHistory() {
		final NewsItemSwatch history = new NewsItemSwatch(null);
		history.title = "History";
		// getView and the click handler pick the icon and the listener call by comparing against
		// -1 here and -2 for Saved.
		history.id = GlobalVals.HISTORY_SECTION_ID;

		sections.add(history);
	}

	/**
	 * Build the swatch for Saved.
	 */
	private void setupSaved() {
		final NewsItemSwatch saved = new NewsItemSwatch(null);
		saved.title = "Saved";
		saved.id = GlobalVals.SAVED_SECTION_ID;

		sections.add(saved);
	}

	/**
	 * Register the listener for menu items.
	 * @param listener The listener to use.
	 */
	public void registerMenuSelectionListener(final MenuSelectionListener listener) {
		menuSelectionListener = listener;
	}

	@Override
	public int getCount() {
		return sections != null ? sections.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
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

		final Resources resources = view.getContext().getResources();

		final NewsItemSwatch newsItem = (NewsItemSwatch) getItem(position);
		final SectionItemView sectionItemView = new SectionItemView(view, newsItem, parent.getContext());

		sectionItemView.setTextColor(resources.getColor(R.color.sidemenu_content_text2));
		sectionItemView.setTextBGColor(resources.getColor(R.color.sidemenu_content_text_bg2));
		sectionItemView.setup();

		// The last bound view whose id matches the global selection is remembered, so a click
		// clears the row that shows the selection now.
		if (GlobalVals.selectedSectionId == newsItem.id) {

			selectedItem = sectionItemView;
		}

		if (GlobalVals.selectedSectionId == newsItem.id) {
			sectionItemView.setSelected(true);
		} else {
			sectionItemView.setSelected(false);
		}

		// Any id other than -1 or -2 gets no icon from this adapter.
		if (newsItem.id == GlobalVals.HISTORY_SECTION_ID) {
			sectionItemView.setIcon(resources.getDrawable(R.drawable.icon_menu_modal_history));
		} else if (newsItem.id == GlobalVals.SAVED_SECTION_ID) {
			sectionItemView.setIcon(resources.getDrawable(R.drawable.icon_menu_modal_saved));
		}

		// Set up the view holder.
		view.setTag(sectionItemView);

		// Click listeners for the entries.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The clicked view is highlighted first, then the remembered view is cleared and
				// replaced.
				sectionItemView.setSelected(true);
				if (selectedItem != null) {
					selectedItem.setSelected(false);
				}
				selectedItem = sectionItemView;
				// The selection is kept as an id, so a later rebind highlights by id and not by
				// view.
				GlobalVals.selectedSectionId = newsItem.id;

				// With no listener, a click still moves the selection but opens nothing and tracks
				// no event.
				if (menuSelectionListener != null) {
					if (newsItem.id == GlobalVals.HISTORY_SECTION_ID) {
						menuSelectionListener.onMenuHistoryClicked();
						EventTracker.trackEventMenuOpenHistory();
					} else if (newsItem.id == GlobalVals.SAVED_SECTION_ID) {
						menuSelectionListener.onMenuSavedClicked();
						EventTracker.trackEventMenuOpenSaved();
					}
				}
			}
		});

		return view;
	}

}
