/*
 * Shows a group of feeds, each as a component that holds a nested grid of that feed's stories.
 * Queries ask for one more story than the display limit unless a feed shows all entries.
 * createItem trims the list to the limit and tells the component whether everything fits. Nested
 * grids take their column count from the view width in the decision group and use one column
 * otherwise, kept current by a global layout listener. Tapping a group opens its front, and
 * tapping a story opens it within its feed.
 */
package com.brarelia.newsappui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.structures.FeedCollection;
import com.brarelia.newsappcommon.rx.LogAndReturnNull;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.component.ComponentAdapter;
import com.brarelia.newsappui.adapters.component.ComponentItem;
import com.brarelia.newsappui.adapters.component.ComponentViewHolder;
import com.brarelia.newsappui.adapters.component.FrontItemCollector;
import com.brarelia.newsappui.adapters.component.StandardComponentItemsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.functions.Action1;

/**
 * A Fragment extension specialized for displaying the multi-feed content styles.
 */
public abstract class MultiFrontFragment extends SectionFragment {

    /**
     * Created lazily by getGroupClickListener, so every caller gets the same instance.
     */
    Function1 groupListener = null;

    private int getDisplayLimit() {
        return getArguments().getInt("max_display_items", 6);
    }

    /**
     * Example: a 1080-pixel view with a 300-pixel target item width gives 1080 / 300 = 3 columns.
     * Before the view exists the width is 0, and Math.max keeps the count at 1.
     */
    private int getGridWidth() {
        if (isDecisionSection()) {
            View parent = getView();
            int width = parent == null ? 0 : parent.getWidth();
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.target_front_item_width);
            return Math.max(1, width / itemWidth);
        } else {
            return 1;
        }
    }

    private Integer getQueryLimit() {
        return getQueryLimit(null);
    }

    /**
     * Fetching one extra item shows whether a feed has more than it displays. With the default
     * limit of 6 this asks for 7. Show-all feeds pass null instead.
     */
    private Integer getQueryLimit(Feed feed) {
        return (feed == null || !this.isFeedShowAll(feed)) ? getDisplayLimit() + 1 : null;
    }

    private boolean isDecisionSection() {
        String group = getArguments().getString("group");
        return TextUtils.equals(group, Feed.Group.Decision2016.getSname());
    }

    private boolean isFeedShowAll(Feed feed) {
        return feed.getShowAllEntries();
    }

    /**
     * Example: 7 stories, a limit of 6 and no show-all gives subList(0, 6) with allItems false.
     * Exactly 6 stories keeps the whole list with allItems true.
     */
    @Override
    public ComponentItem createItem(final FeedCollection feedCollection, int layout) {
        final FrontItemCollector collector = getSubitemCollector(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                showDetails(feedCollection.getFeed().getId(), s);
                return Unit.INSTANCE;
            }
        });

        // Only grid managers get a span lookup, which defers to this feed's collector using the
        // grid's current span count. Other managers are left unchanged.
        final Function1 layoutSetup = new Function1<RecyclerView.LayoutManager, Unit>() {
            @Override
            public Unit invoke(RecyclerView.LayoutManager lm) {
                if (lm instanceof GridLayoutManager) {
                    ((GridLayoutManager) lm).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            return collector.getSpanSize(i, ((GridLayoutManager) lm).getSpanCount());
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        };

        ComponentAdapter subitemAdapter = new ComponentAdapter(collector, getAdapterConfigurator());
        List<NewsItem> items = feedCollection.getItems();
        int limit = getDisplayLimit();

        boolean allItems = isFeedShowAll(feedCollection.getFeed()) || items.size() <= limit;
        collector.updateForNewsItems(feedCollection.getFeed(), allItems ? items : items.subList(0, limit));

        return StandardComponentItemsKt.multiFrontComponentItem(
                feedCollection.getFeed(),
                subitemAdapter,
                layoutSetup,
                getGroupLayout(),
                getGroupClickListener(),
                allItems
        );
    }

    @Override
    protected Function1 getAdapterConfigurator() {
        // Nested story lists share the outer sectionsList view pool and get a width-driven grid
        // from getSubitemLayoutManager.
        return new Function1<ComponentViewHolder, Unit>() {
            @Override
            public Unit invoke(ComponentViewHolder holder) {
                View subitems = holder.itemView.findViewById(R.id.subitems);
                if (subitems != null && subitems instanceof RecyclerView) {
                    RecyclerView subitemsList = (RecyclerView) subitems;
                    subitemsList.setLayoutManager(getSubitemLayoutManager(subitemsList));
                    subitemsList.setRecycledViewPool(sectionsList.getRecycledViewPool());
                }
                return Unit.INSTANCE;
            }
        };
    }

    @Override
    public Observable getFeedCollection(Feed feed) {
        return modelStore.playlistWithItemsForFeed(feed, getQueryLimit(feed));
    }

    @Override
    public Observable getFeedQuery() {
        // Uses the group's query limit and the exclude_related flag. A missing group argument is
        // passed as "".
        return modelStore.groupCollections(getArguments().getString("group", ""),
                getArguments().getBoolean("exclude_related"), getQueryLimit());
    }

    protected Function1 getGroupClickListener() {
        if (groupListener == null) {
            groupListener = new Function1<String, Unit>() {
                @Override
                public Unit invoke(String stringId) {
                    showFront(stringId);
                    return Unit.INSTANCE;
                }
            };
        }

        return groupListener;
    }

    protected abstract int getGroupLayout();

    @Override
    public String getPrimarySectionId() {
        return getArguments().getString("parent_section_id","");
    }

    protected FrontItemCollector getSubitemCollector(Function1 onClick) {
        return new GridSubItemCollector(onClick);
    }

    /**
     * lastSpanCount starts at -1, so the first global layout always applies a width. After that,
     * setSpanCount runs only when the computed width changes. Once the list is given a different
     * layout manager, the listener removes itself on its next layout or reattach. Reattaching
     * removes the listener before re-adding it, so it is never registered twice.
     */
    protected RecyclerView.LayoutManager getSubitemLayoutManager(final RecyclerView subitemList) {
        final GridLayoutManager grid = new GridLayoutManager(getContext(), getGridWidth());
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastSpanCount = -1;

            @Override
            public void onGlobalLayout() {
                if (subitemList.getLayoutManager() != grid) {
                    subitemList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                if (isAdded()) {
                    int width = getGridWidth();
                    if (width != lastSpanCount) {
                        grid.setSpanCount(width);
                    }
                    lastSpanCount = width;
                }
            }
        };
        subitemList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        subitemList.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                if (subitemList.getLayoutManager() == grid) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                } else {
                    v.removeOnAttachStateChangeListener(this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
        return grid;
    }

    @Override
    public void onViewCreated(View _root, Bundle savedInstanceState) {
        super.onViewCreated(_root, savedInstanceState);
        // Sets up the outer sections list through a subitem collector whose clicks open group
        // fronts.
        getSubitemCollector(getGroupClickListener()).configureRecyclerView(sectionsList);
    }

    /**
     * With a parent section id and exclude_related set, the parent's feed is looked up first. The
     * given feed is refreshed unless it is exactly the parent's related feed. When the lookup
     * yields no feed or no related id, the feed is refreshed anyway.
     */
    @Override
    protected void refreshFeed(final Feed feed) {
        if (TextUtils.isEmpty(getPrimarySectionId()) || !getArguments().getBoolean("exclude_related")) {
            super.refreshFeed(feed);
        } else {
            // skip the feed that is the parent section's related feed
            modelStore.feedById(getPrimarySectionId())
                    .onErrorReturn(new LogAndReturnNull<Feed>("multiFrontFragment:refreshFeed:" + getPrimarySectionId()))
                    .subscribe(new Action1<Feed>() {
                @Override
                public void call(Feed tabFeed) {
                    if (tabFeed == null || TextUtils.isEmpty(tabFeed.getRelated()) || !tabFeed.getRelated().equals(feed.getId())) {
                        MultiFrontFragment.super.refreshFeed(feed);
                    }
                }
            });
        }
    }

    /**
     * A feed matters only when its group equals the "group" argument. The argument defaults to "".
     */
    @Override
    public boolean sectionMatters(Feed feed) {
        String group = getArguments().getString("group", "");
        return group.equals(feed.getGroup());
    }

    protected void showDetails(String feedId, String newsItemId) {
        getNbcActivity().showItemInSection(feedId, newsItemId);
    }

    protected void showFront(String sectionId) {
        getNbcActivity().showFront(sectionId);
    }

    @Override
    public void trackDisplayEvent() {
        // Unlike FrontFragment, every call records a tab view, with no visibility or
        // loaded-section check.
        eventTracker.trackPageTab(getTabTrackingName());
    }
}
