/*
 * Shows one section's stories in a grid RecyclerView with pull-to-refresh, leaving the item
 * collector, layout and column count to subclasses. onViewCreated binds the views and posts the
 * creation of the grid layout manager. onActivityCreated runs after it and wires the refresher,
 * adapter and width listener, then subscribes to the section feed for title and analytics.
 * refreshContent loads the stories, hands them to the collector and toggles the empty placeholder.
 * Feed-service events trigger reloads and the spinner. lastLayoutManagerState carries the scroll
 * position across view recreation and reloads.
 */
package com.brarelia.newsappui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.analyticssupport.PageType;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.newsappcommon.model.sync.FeedsServiceKt;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.component.ComponentAdapter;
import com.brarelia.newsappui.adapters.component.ComponentViewHolder;
import com.brarelia.newsappui.adapters.component.FrontItemCollector;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.android.schedulers.AndroidSchedulers;

public abstract class FrontFragment extends NBCNavFragment {
    protected ViewGroup root;
    protected RecyclerView storyBrowser;
    protected SwipeRefreshLayout frontRefresher;
    protected GridLayoutManager storyBrowserLayoutManager;
    /**
     * For each bound holder that contains a nested subitems RecyclerView, this gives it a vertical
     * list and shares the outer list's view pool, so nested rows reuse views. It reads
     * storyBrowser, which onViewCreated assigns.
     */
    private ComponentAdapter storyBrowserAdapter = new ComponentAdapter(getItemCollector(), new Function1<ComponentViewHolder, Unit>() {
        @Override
        public Unit invoke(ComponentViewHolder holder) {
            View subitems = holder.itemView.findViewById(R.id.subitems);
            if (subitems != null && subitems instanceof RecyclerView) {
                RecyclerView subitemsList = (RecyclerView) subitems;
                subitemsList.setLayoutManager(new LinearLayoutManager(getContext()));
                subitemsList.setRecycledViewPool(storyBrowser.getRecycledViewPool());
            }
            return Unit.INSTANCE;
        }
    }, R.anim.slide_in_bottom);
    private TextView titleView = null;
    private String loadedSection = ""; //Remember the section that has actually been loaded

    private ImageView noStories;
    /**
     * Scroll state saved in onDestroyView and before each reload. It is reapplied once the grid
     * manager exists and after each story load.
     */
    private Parcelable lastLayoutManagerState;

    /**
     * Each feed emission until destroy updates the title. Because loadedSection starts as "", the
     * first emission for a section id fires the display event, and later emissions for the same id
     * do not. Pull-to-refresh is disabled for secondary sections.
     */
    private void setSection(String sectionId, final String startTitle) {
        untilDestroy(modelStore.feedById(sectionId).observeOn(AndroidSchedulers.mainThread()).subscribe(new ReportErrorObserver<Feed>("setSection") {
            @Override
            public void onNext(Feed feed) {
                setTitleOnRefresh(feed, startTitle);
                if (!loadedSection.equals(sectionId)) {
                    loadedSection = sectionId;
                    trackDisplayEvent();
                }
                frontRefresher.setEnabled(!Feed.isSecondarySection(getPrimarySectionId()));
            }
        }));
    }

    private void setupSectionFrontRefresher() {
        frontRefresher.setColorSchemeResources(R.color.blue1, R.color.purple, R.color.red,
                R.color.yellow1);
        frontRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullToRefresh();
            }
        });
    }

    /**
     * The placeholder image is shown only for the saved, history and search ids. Any other empty
     * section keeps it hidden and clears its drawable.
     */
    protected void fadeInLists(boolean hasNoStories) {
        if (hasNoStories) {
            noStories.setVisibility(View.VISIBLE);
            if (getPrimarySectionId().equals("XXXsaved")) {
                noStories.setImageResource(R.drawable.no_saved_items);
            } else if (getPrimarySectionId().equals("XXXhistory")) {
                noStories.setImageResource(R.drawable.plate_nohistory);
            } else if (getPrimarySectionId().equals("XXXsearch")) {
                noStories.setImageResource(R.drawable.no_search_results);
            } else {
                noStories.setVisibility(View.GONE);
                noStories.setImageDrawable(null);
            }
        } else {
            noStories.setVisibility(View.GONE);
        }
    }

    @Override
    public AnalyticsAction getBackEvent() {
        return AnalyticsAction.BACK_FROM_FRONT;
    }

    protected abstract FrontItemCollector getItemCollector();

    protected abstract int getLayout();

    @Override
    protected int getMenuRes() {
        if (getPrimarySectionId().equals("XXXhistory")) {
            return R.menu.menu_history;
        } else {
            return R.menu.menu_stripped;
        }
    }

    /**
     * Falls back to "" when the argument is absent. A fragment without arguments would throw a
     * NullPointerException here.
     */
    @Override
    public String getPrimarySectionId() {
        return getArguments().getString("sectionId","");
    }

    protected abstract int getViewsPerRow();

    public FrontFragment() {
    }

    /**
     * Stores the section id and title under the "sectionId" and "title" keys, which this class
     * later reads and rewrites.
     */
    public FrontFragment(String section, String title, int logo) {
        Bundle arguments = getArguments();
        arguments.putString("title", title);
        arguments.putString("sectionId", section);
        arguments.putInt("titlelogo", logo);
    }

    /**
     * Depends on onViewCreated having already bound storyBrowser and frontRefresher.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSectionFrontRefresher();
        storyBrowser.setAdapter(storyBrowserAdapter);

        storyBrowser.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The span count is recomputed only when the horizontal bounds change. Height-only
                // changes are ignored, and the update is posted so it runs after the current
                // layout callback.
                if ((left != oldLeft || right != oldRight) && storyBrowserLayoutManager != null) {
                    storyBrowser.post(new Runnable() {
                        @Override
                        public void run() {
                            storyBrowserLayoutManager.setSpanCount(getViewsPerRow());
                        }
                    });
                }
            }
        });
        // getTitle() is the start title. When it is null, setTitleOnRefresh falls back to the
        // feed's title.
        setSection(getArguments().getString("sectionId"), getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onDestroy() {
        getItemCollector().destroy();
        super.onDestroy();
    }

    /**
     * Keeping the scroll state here lets the next view creation restore the list position through
     * restoreListPosition.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (storyBrowserLayoutManager != null) {
            lastLayoutManagerState = storyBrowserLayoutManager.onSaveInstanceState();
        }
    }

    public void onEventMainThread(FeedsService.Event.OnSectionChanged feedEvent) {
        // we want to be sure that this section was actually refreshed
        Feed feed = feedEvent.getFeedResult().getFeed();
        // Events for other sections are ignored, so only this section's data is reloaded.
        if (feed.getId().equals(getPrimarySectionId())) {
            refreshContent();
        }
    }

    /**
     * The spinner shows while the service is preparing or while this section is in the updating
     * set. For example, preparing false with this id among the updating feeds gives true. A set
     * without this id gives false.
     */
    public void onEventMainThread(FeedsService.Event.OnUpdatingSetChanged updatingEvent) {
        boolean refreshing = updatingEvent.getPreparing();
        if (!refreshing) {
            for (Feed feed : updatingEvent.getUpdating()) {
                if (feed.getId().equals(getPrimarySectionId())) {
                    refreshing = true;
                    break;
                }
            }
        }
        final boolean updating = refreshing;
        // The state is set through a post, so it is applied on the refresher's UI queue after the
        // current message.
        frontRefresher.post(new Runnable() {
            @Override
            public void run() {
                frontRefresher.setRefreshing(updating);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        getItemCollector().pause();
    }

    protected void onPullToRefresh() {
        // Requests a feed update for this section only. Completion arrives back through the
        // onEventMainThread handlers.
        FeedsServiceKt.startFeedUpdate(getActivity(), true, getPrimarySectionId(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getItemCollector().resume();
    }

    /**
     * Binds the views by id. Grid creation is posted and skipped if the fragment is no longer
     * added by the time it runs. Span sizes are then asked of the collector per position, with the
     * current span count.
     */
    @Override
    public void onViewCreated(View _root, Bundle bundle) {
        root = (ViewGroup) _root;
        frontRefresher = (SwipeRefreshLayout) root.findViewById(R.id.refresher);
        noStories = (ImageView) root.findViewById(R.id.empty);
        storyBrowser = (RecyclerView) root.findViewById(R.id.recyclerview);
        titleView = (TextView) root.findViewById(R.id.title);

        getItemCollector().configureRecyclerView(storyBrowser);
        storyBrowser.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                storyBrowserLayoutManager = new GridLayoutManager(storyBrowser.getContext(), getViewsPerRow());
                storyBrowserLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemCollector().getSpanSize(position, storyBrowserLayoutManager.getSpanCount());
                    }
                });
                storyBrowser.setLayoutManager(storyBrowserLayoutManager);

                // Called only after the manager exists, because restoreListPosition dereferences
                // storyBrowserLayoutManager without a null check.
                restoreListPosition();
            }
        });
    }

    /**
     * Saves the scroll state first, then feeds each emitted feed-and-stories pair to the collector
     * and toggles the placeholder. lastRefreshedTime moves only for non-empty lists. The saved
     * state is reapplied in a posted runnable, after the adapter has the new items. Each call adds
     * another subscription that lasts until destroy.
     */
    @Override
    protected void refreshContent() {
        NBCLog.d("CoverFragment", "Refreshing stories for " + getPrimarySectionId());
        if (storyBrowserLayoutManager != null) {
            lastLayoutManagerState = storyBrowserLayoutManager.onSaveInstanceState();
        }

        untilDestroy(modelStore.storiesForSectionidWithFeedIfExists(getPrimarySectionId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ReportErrorObserver<Pair<Feed, List<NewsItem>>>("CoverFragment:refreshItems") {
            @Override
            public void onNext(final Pair<Feed, List<NewsItem>> feedWithItems) {
                List<NewsItem> items = feedWithItems.second;
                NBCLog.d("CoverFragment", items.size() + " stories for " + getPrimarySectionId());
                getItemCollector().updateForNewsItems(feedWithItems.first, items);
                fadeInLists(items.isEmpty());

                if (items.size() > 0) {
                    lastRefreshedTime = System.currentTimeMillis();
                }

                if (storyBrowser != null && lastLayoutManagerState != null) {
                    storyBrowser.post(new Runnable() {
                        @Override
                        public void run() {
                            if (storyBrowserLayoutManager != null) {
                                storyBrowserLayoutManager.onRestoreInstanceState(lastLayoutManagerState);
                            }
                        }
                    });
                }
            }
        }));
    }

    protected void restoreListPosition() {
        if (lastLayoutManagerState != null) {
            storyBrowserLayoutManager.onRestoreInstanceState(lastLayoutManagerState);
        }
    }

    @Override
    protected boolean setFragmentTitle() {
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        // Returns false when the layout has no title view.
        return titleView != null;
    }

    /**
     * An explicit start title wins over the feed's title. With both a null start title and a null
     * feed, null is stored under "title" before refreshTitle runs.
     */
    protected void setTitleOnRefresh(Feed feed, String startTitle) {
        String title = startTitle;
        if (title == null) {
            title = feed == null ? null : feed.getTitle();
        }

        getArguments().putString("title", title);

        refreshTitle();
    }

    protected void showStory(String newsItemId) {
        // Logs an open event for the saved, history or search sections before navigating. Any
        // other section navigates without one.
        if (getPrimarySectionId().equals("XXXsaved")) {
            eventTracker.trackEventOpenFromSaved();
        } else if (getPrimarySectionId().equals("XXXhistory")) {
            eventTracker.trackEventOpenFromHistory();
        } else if (getPrimarySectionId().equals("XXXsearch")) {
            eventTracker.trackEventOpenFromSearch();
        }
        getNbcActivity().showItemInSection(getPrimarySectionId(), newsItemId);
    }

    /**
     * Does nothing until setSection has recorded this id in loadedSection and the fragment is
     * user-visible. The branches are checked in order: search, then secondary sections, then the
     * election id with its extra label, then a general front.
     */
    @Override
    public void trackDisplayEvent() {
        if (getPrimarySectionId().equals(loadedSection) && getUserVisibleHint()) {
            if (getPrimarySectionId().equals("XXXsearch")) {
                eventTracker.trackPageSearch(getTitle());
            } else if (Feed.isSecondarySection(getPrimarySectionId())) {
                eventTracker.trackPageFront(getPrimarySectionId());
            } else if ("2016-election".equals(getPrimarySectionId())){
                eventTracker.trackPageFront(PageType.FRONT, PageType.FRONT, getPrimarySectionId(), "latest updates");
            } else {
                eventTracker.trackPageFront(PageType.FRONT, getPrimarySectionId());
            }
        }
    }
}
