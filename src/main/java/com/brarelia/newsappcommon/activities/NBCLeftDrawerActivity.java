/*
 * Activity with a left navigation drawer that fills three lists, sections, saved/history and
 * playlists, each with its own adapter that reports selections back to this activity. Subclasses
 * call setupLeftDrawerData once their layout is in place; it optionally sets up navigation tabs,
 * enables the home-as-up button and attaches the adapters. All three adapters are refreshed on
 * resume, on model load completion and after every menu selection. A section click also posts a
 * SectionChangeEvent on the application event bus so other components can react.
 */
package com.brarelia.newsappcommon.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adapters.SavedAndHistoryAdapter;
import com.brarelia.newsappcommon.adapters.SectionsAdapter;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.SectionChangeEvent;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.views.NavigationTabsView;

public abstract class NBCLeftDrawerActivity extends NBCActivity implements MenuSelectionListener {

    /**
     * Typed as BaseAdapter so subclasses can swap in another adapter; setupSectionItems casts back
     * to SectionsAdapter to register the listener.
     */
    protected BaseAdapter sectionsAdapter;
    protected BaseAdapter playlistsAdapter;
    private SavedAndHistoryAdapter savedHistoryAdapter;

    public NBCLeftDrawerActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapters();
    }

    /**
     * Looks views up with findViewById, so it must run after the content view is set; the layout
     * needs a left_drawer view, while the tab host is optional.
     */
    protected void setupLeftDrawerData() {
        // Checked by resource name first, so layouts without a tab host skip tab setup instead of
        // failing on the lookup.
        if (NBCResourceUtils.idExists("tab_host")) {
            // setup the navigation tabs
            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            NavigationTabsView navTabs = new NavigationTabsView(tabHost);
            navTabs.setup();
        }

        // setup the left drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewGroup leftDrawer = (ViewGroup) findViewById(R.id.left_drawer);
        setupSectionItems(leftDrawer);
    }

    /**
     * Adapters are created and listeners registered even when a list view is missing from the
     * layout, so refreshAdapters still notifies them.
     */
    protected void setupSectionItems(ViewGroup leftDrawer) {
        sectionsAdapter = new SectionsAdapter(R.layout.section_item, NewsItemType.section);
        ((SectionsAdapter) sectionsAdapter).registerMenuSelectionListener(this);
        ListView sectionListView = (ListView) leftDrawer.findViewById(R.id.sectionList);

        if (sectionListView != null) {
            sectionListView.setAdapter(sectionsAdapter);
        }

        savedHistoryAdapter = new SavedAndHistoryAdapter(R.layout.section_item);
        savedHistoryAdapter.registerMenuSelectionListener(this);
        ListView savedHistoryListView = (ListView) leftDrawer.findViewById(R.id.savedHistoryList);

        if (savedHistoryListView != null) {
            savedHistoryListView.setAdapter(savedHistoryAdapter);
        }

        // Same adapter class as the sections list, told apart only by the playlist item type.
        playlistsAdapter = new SectionsAdapter(R.layout.section_item, NewsItemType.playlist);
        ((SectionsAdapter) playlistsAdapter).registerMenuSelectionListener(this);
        ListView playlistListView = (ListView) leftDrawer.findViewById(R.id.playlistList);

        if (playlistListView != null) {
            playlistListView.setAdapter(playlistsAdapter);
        }
    }

    /**
     * Null checks cover onResume or model callbacks arriving before setupLeftDrawerData has
     * created the adapters, for example on the first resume if setup has not run yet.
     */
    public void refreshAdapters() {
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }
        if (savedHistoryAdapter != null) {
            savedHistoryAdapter.notifyDataSetChanged();
        }
        if (playlistsAdapter != null) {
            playlistsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Super is not called here; the base version is empty.
     */
    @Override
    public void onModelLastLoadComplete() {
        refreshAdapters();
    }

    @Override
    public void onModelLoadComplete(String name, int sectionId) {
        super.onModelLoadComplete(name, sectionId);
        refreshAdapters();
    }

    public void onMenuSectionChecked() {
        refreshAdapters();
    }

    /**
     * Refreshes the lists first so the drawer shows the new selection, then posts an event
     * carrying only the clicked section.
     */
    public void onMenuSectionClicked(NewsItemSwatch clickedSection, int prevSelectedSection) {
        refreshAdapters();
        SectionChangeEvent sectionChangeEvent = new SectionChangeEvent();
        sectionChangeEvent.newSection = clickedSection;
        NBCApplication.getEventBus().post(sectionChangeEvent);
    }

    public void onMenuFavoritesClicked() {
        refreshAdapters();
    }

    public void onMenuSavedClicked() {
        refreshAdapters();
    }

    public void onMenuHistoryClicked() {
        refreshAdapters();
    }

}
