package com.brarelia.newsappcommon.widget;

import android.net.Uri;
import android.text.TextUtils;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetIntent;
import com.amazon.device.home.HomeManager;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.receivers.BronzeWidgetBroadcastReceiver;
import com.brarelia.newsappcommon.views.TileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * BronzeWidgetManager - Class that manages Amazon's Grouped List Hero Widget.
 */
public class BronzeWidgetManager {

	// Holds a reference to the Amazon Home Screen manager 
	private HomeManager homeManager;
	
	// Holds a reference to the Hero widget
	private GroupedListHeroWidget widget;
	
	// Holds a static reference to this instance
	private static BronzeWidgetManager instance;
	
	// Sort order for breaking news items
	private final Comparator<NewsItemSwatch> breakingSort = new Comparator<NewsItemSwatch>() {
        // Breaking items sort before all others. Collections.sort is stable, so items within each
        // group keep the model's order.
        @Override
        public int compare(NewsItemSwatch lhs, NewsItemSwatch rhs) {
        	
        	// If breaking news, rank higher
        	if(rhs.isBreakingNews() && !lhs.isBreakingNews()) return 1;
        	else if(!rhs.isBreakingNews() && lhs.isBreakingNews()) return -1;
        	else return 0;
        }
	};
	
	/**
	 * Gets an instance of this class
	 * @return A reference to the BronzeWidgetManager
	 */
	public static BronzeWidgetManager getInstance()
	{
		// Created on the first call and reused afterwards.
		if(instance == null)
		{
			instance = new BronzeWidgetManager();
		}
		
		return instance;
	}
	
	/**
	 * Ensure this class is not easily instantiated.
	 */
	private BronzeWidgetManager()
	{
		
	}
	
	/**
	 * Method that is called when the user creates the widget.
	 * We get news item swatches and create a the hero widget.
	 */
	public void onCreate()
	{
		// Only do this if this device supports the system feature
		if(NBCApplication.getInstance().getPackageManager().hasSystemFeature("com.amazon.software.home"))
		{
			// Without the feature, homeManager and widget stay null and onUpdate does nothing.
			homeManager = HomeManager.getInstance(NBCApplication.getInstance());
			
			// Create the hero widget using the group list hero widget
			widget = new GroupedListHeroWidget();
			
			// Create the group that holds the list entries
			GroupedListHeroWidget.Group group = new GroupedListHeroWidget.Group();

			// Create data structures to hold the group list entries
			List<GroupedListHeroWidget.ListEntry> listEntries = new ArrayList<GroupedListHeroWidget.ListEntry>();
			// A missing or empty list still yields one group, with no entries.
			List<NewsItemSwatch> temp = new Model().getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("latest"));
			
			// Only add entries if there are news items
			if(temp != null && !temp.isEmpty())
			{
				// Filter out non entries
				ArrayList<NewsItemSwatch> latest = filterEntries(temp);
				Collections.sort(latest, breakingSort);
							
				// Create list entries for each news item
				for(NewsItemSwatch swatch : latest){
					listEntries.add(createNewListEntry(swatch));
				}
			}
			
			// Add the latest items to the group
			group.setListEntries(listEntries);
			
			// Add the group to the widget
			try {
				// The widget holds exactly one group, at index 0, which onUpdate reads and edits.
				widget.addGroup(0, group);
			} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
				e.printStackTrace();
			}

			// Update the home screen
			homeManager.updateWidget(widget);
		}
	}
	
	/**
	 * Updates the data in the hero widget
	 */
	public void onUpdate()
	{
		// Runs only after onCreate has built the widget on a supporting device.
		if(homeManager != null && widget != null)
		{
			// Get the latest news items
			List<NewsItemSwatch> temp = new Model().getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("latest"));
			
			// If there are no news items, return now!
			if(temp == null || temp.isEmpty()) return;
			
			// Filter out non entries
			ArrayList<NewsItemSwatch> latest = filterEntries(temp);
			Collections.sort(latest, breakingSort);
			
			// How many items has the model?
			int modelSize = latest.size();
			
			// How many items does the widget have?
			int widgetSize = ((GroupedListHeroWidget.Group) widget.getGroups().get(0)).getListEntries().size();
			
			// If there are more items in the model, we need to update the model
			if(modelSize > widgetSize)
			{
				// Appends the missing entries at the end. For example, a widget with 3 entries and
				// a model with 5 adds indexes 3 and 4.
				for(int i = widgetSize; i < modelSize; i++)
				{
					// A failed change is printed and the loop goes on with the next index.
					try {
						NewsItemSwatch s = latest.get(i);
						widget.addListEntry(0, i, createNewListEntry(s));
					} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
						e.printStackTrace();
					}
				}
			}
			
			// If there are more items in the widget, we need to update the widget
			if(widgetSize > modelSize)
			{
				for(int i = widgetSize - 1; i >= modelSize; i--)
				{
					try {
						widget.removeListEntry(0, i);
					} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Update the widget item by item
			for(int i = 0; i < latest.size(); i++)
			{
				try {
					NewsItemSwatch s = latest.get(i);
					// Every entry is rewritten here, so existing positions pick up the current
					// sorted order.
					widget.updateListEntry(0, i, createNewListEntry(s));
				} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
					e.printStackTrace();
				}
			}
			
			// Update the home screen
			homeManager.updateWidget(widget);
		}
	}
	
	/**
	 * Only get news items of type entry.
	 * @param temp - A List<NewsItemSwatch> of items to filter.
	 * @return A filtered list of items.
	 */
	private ArrayList<NewsItemSwatch> filterEntries(List<NewsItemSwatch> temp){
		
		ArrayList<NewsItemSwatch> latest = new ArrayList<NewsItemSwatch>();
		
		// Only get news items of type entry
		if(temp != null)
		{
			for(NewsItemSwatch swatch : temp){
				// Keeps only items of type entry. A null list gives an empty one.
				if(swatch.type == NewsItemType.entry) latest.add(swatch);
			}
		}
		
		return latest;
	}
	
	/**
	 * Helper methods to create a list entry.
	 * @param swatch - NewsItemSwatch object containing news info.
	 * @return A GroupedListHeroWidget.ListEntry item to be shown in the hero widget.
	 */
	private GroupedListHeroWidget.ListEntry createNewListEntry(NewsItemSwatch swatch)
	{
		
		GroupedListHeroWidget.ListEntry listEntry = new GroupedListHeroWidget.ListEntry(NBCApplication.getInstance());
		HeroWidgetIntent heroWidgetIntent = new HeroWidgetIntent(BronzeWidgetBroadcastReceiver.class.getName());
		// The receiver gets the item id as a decimal string in the intent data.
		heroWidgetIntent.setData(swatch.id + "");
		listEntry.setContentIntent(heroWidgetIntent);
		listEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.PEEKABLE);
		String primary = "";
		
		if(swatch.isBreakingNews()){
			primary = "BREAKING: ";
		}
		
		primary += swatch.title;
		String[] mainText = primary.split(" ");
		String secondary = "";
		String tertiary = "";
		// Text room depends on whether an icon is shown: 31 characters with main art, 40 without.
		int maxAllowed = 0;
		// Stays at MAX_VALUE when every word fits, so the tertiary loop never runs and secondary
		// keeps its trailing space.
		int index = Integer.MAX_VALUE;

		if(swatch.mainArtUrl != null)
			maxAllowed = 31;	// Max allowed room for primary text
		else
			maxAllowed = 40;
		
		for(int i = 0; i < mainText.length; i++)
		{
			// Words go into secondary until the next word, not counting its space, would reach
			// maxAllowed. Everything after goes to tertiary. With art, "BREAKING: Storm
			// approaching coast" has secondary at 28 characters before "coast", and 28 + 5 = 33 ≥
			// 31. So secondary becomes "BREAKING: Storm approaching" and tertiary becomes "coast
			// ".
			if((secondary.length() + mainText[i].length() ) >= maxAllowed)
			{
				secondary = secondary.trim();
				index = i;
				break;
			}
			else
			{
				secondary += mainText[i] + " ";
			}
		}
		
		for(int i = index; i < mainText.length; i++)
		{
			tertiary += mainText[i] + " ";
		}
		
		listEntry.setSecondaryText(secondary);

		// Tertiary text is set only when some words did not fit.
		if(!TextUtils.isEmpty(tertiary))
		{
			listEntry.setTertiaryText(tertiary);
		}		
		
		// Set the primary icon if there is a main art URL
		if(swatch.mainArtUrl != null)
		{
			// The icon URI asks for the image at the AIMSTileSquare tile size.
			listEntry.setPrimaryIcon(Uri.parse(NBCImageLoader.getInstance().getImageUriForSize(swatch.mainArtUrl, new NBCImageLoader.ImageSize(TileView.TileSize.AIMSTileSquare.toString()))));
		}
		
		return listEntry;
	}
}
