/*
 * Displays a swipeable series of news stories in a ViewPager, starting at the story whose id is
 * kept in the fragment arguments. Subclasses supply the query that emits the story list and the
 * adapter that renders it. Once the activity exists, the list is loaded and the pager is placed on
 * the matching story. Each page selection then updates the current item, title, stored id, reading
 * history and save icon. The save, unsave and share menu items act on the current item, and the
 * adapter is told about resume, pause and stop.
 */
package com.brarelia.newsappui.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.utils.ModelUtilsKt;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter;
import com.brarelia.newsappui.fragments.NBCNavFragment;
import com.brarelia.newsappui.utils.ShareUtils;

import java.lang.reflect.Field;
import java.util.List;

import kotlin.Unit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

// Shows news items, assuming page model in nbc mobile app nav
abstract public class StoryReaderFragment extends NBCNavFragment {

    private ViewPager pager;
    private LifecyclePagerAdapter storyPagerAdapter;
    /**
     * Story on the selected page; null until the first selection, and left unchanged when a
     * selection has the same id.
     */
    private NewsItem currItem;
    /**
     * Index of the previously selected page; onSelected compares the new index against it to tell
     * next from previous before overwriting it.
     */
    protected int currPosition = 0;

    /**
     * Both are null until onCreateOptionsMenu runs; setStorySavedIcon keeps exactly one of them
     * visible.
     */
    private MenuItem menuItemSaveItem;
    private MenuItem menuItemUnsaveItem;


    /**
     * Constructs an empty fragment
     */
    public StoryReaderFragment() {
    }

    /**
     * Constructs a story reader view, which displays stories by id. Note that id is stored within
     * the state bundle, and maintained by the various getters/setters.
     * @param id
     * @param title
     */
    public StoryReaderFragment(String id, String title) {
        this();
        // Id and title live in the arguments bundle so they survive recreation, which needs
        // getArguments() to return a bundle already.
        setStoryId(id);
        setTitle(title);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_general;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager itself is the root view; onViewCreated casts it back to ViewPager.
        return new NBCViewPager(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (ViewPager)view;

        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // Layout params exist only once a parent has assigned them; when present, the width is
        // forced to fill the parent.
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pager.setLayoutParams(layoutParams);

        }
        pager.addOnPageChangeListener(pageChangeListener);

        pager.setOffscreenPageLimit(0);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilds the menu so onPrepareOptionsMenu refreshes the save icon, then starts the story
        // load.
        getActivity().invalidateOptionsMenu();

        reloadAllStories();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // True from the start of a user drag until the pager is idle again, so a selection that
        // ends a swipe counts as user-made while selections from setCurrentItem do not.
        boolean isUserDragged = false;
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            onSelected(position, isUserDragged);
        }

        public void onPageScrollStateChanged(int state) {

            switch(state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    isUserDragged = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isUserDragged = true;
                    break;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        NBCLog.d("StoryReader", "setUserVisibleHint: "+isVisibleToUser);
    }

    // implemented in subclasses
    protected abstract Observable getStoryQuery();
    /**
     * reloadAllStories passes the same list whose index it uses as the starting page.
     */
    protected abstract LifecyclePagerAdapter getAdapter(List<NewsItem> newsItemList);

    private void onSelected(int selectedPosition, boolean isUserDragged) {
        LifecyclePagerAdapter adapter = (LifecyclePagerAdapter)pager.getAdapter();

        // Update the currently displayed story
        setCurrentItem((NewsItem)adapter.getItem(selectedPosition));
        // Title and stored id follow the selected story, so getTitle and getStoryId reflect it and
        // a reload reopens it.
        if (currItem != null) {
            setTitle(currItem.getSectionLabel());
            setStoryId(currItem.getId());
            refreshTitle();

            updateHistory();
            updateSavedIconForCurrentItem();
        }

        // track page changes made by the user
        if (isUserDragged) {
            eventTracker.trackEventPageChange();
            String storyline = "";
            if (currItem != null) {
                if (currItem.getStoryline() != null) {
                    storyline = currItem.getStoryline();
                }
                // currPosition still holds the old page here: moving from 2 to 3 tracks next, 3 to
                // 2 tracks previous, and equal indices track neither. The storyline is the new
                // story's, or empty when it has none.
                if (currPosition < selectedPosition) {
                    eventTracker.trackEventPageNext(storyline);
                } else if (currPosition > selectedPosition) {
                    eventTracker.trackEventPagePrevious(storyline);
                }
            }

        }

        // Updated on every selection, dragged or not, so the next comparison starts from the page
        // now shown.
        currPosition = selectedPosition;
    }

    private void reloadAllStories() {
        // The subscription is bound to the fragment's destroy and delivers on the main thread,
        // where the pager can be touched.
        untilDestroy(getStoryQuery()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<List<NewsItem>>("storyReaderFragment:getSTories") {
                    @Override
                    public void onNext(List<NewsItem> newsItems) {
                        // find the position of the current item, or of the requested story id
                        int pos = ModelUtilsKt.findById(newsItems, (currItem == null) ? getStoryId() : currItem.getId());

                        storyPagerAdapter = getAdapter(newsItems);

                        // set adapter
                        boolean restored = false;
                        try {
                            // make the pager start at the found position once the adapter is set
                            Field field = ViewPager.class.getDeclaredField("mRestoredCurItem");
                            field.setAccessible(true);
                            field.set(pager, pos);
                            restored=true;
                        } catch (Exception e) {
                            D.I().getCrashManager().reportNonfatal(e, "setPagerInitial");
                        }
                        pager.setAdapter(storyPagerAdapter);
                        if (!restored) {
                            pager.setCurrentItem(pos);
                        } else {
                            // With the reflected start, onSelected runs here with isUserDragged
                            // false, so title, id, history and save icon are updated for the
                            // starting story without page-change tracking.
                            onSelected(pos, false);
                        }

                    }
                }));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter and the listener as the view is torn down; onViewCreated adds the
        // listener again for a new view.
        pager.setAdapter(null);
        pager.removeOnPageChangeListener(pageChangeListener);
    }

    private void setCurrentItem(NewsItem item) {
        // Replaces the item and fires trackDisplayEvent only when the id changes, so reselecting
        // the same story is not tracked twice; item must not be null.
        if (currItem==null || !item.getId().equals(currItem.getId())) {
            currItem = item;
            trackDisplayEvent();
        }
    }

    private void setStoryId(String id) {
        getArguments().putString("storyId", id);
    }

    protected String getStoryId() {
        return getArguments().getString("storyId");
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("title");
    }

    protected void setTitle(String title) {
        getArguments().putString("title", title);
    }


    private void setStorySaved(final boolean shouldSave) {
        // The icon flips before the store call finishes; the toast shows only when the store
        // emits, and the observer is given the error_saving string for failures.
        setStorySavedIcon(shouldSave);
        if (currItem != null) {
            modelStore.setSaved(currItem.getId(), shouldSave)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserverWithToast<Unit>(
                            "setSaved",
                            getActivity(),
                            R.string.error_saving) {
                        @Override
                        public void onNext(Unit next) {
                            ShareUtils.showSavedToast(shouldSave, getActivity());
                        }
                    });

            // Only saving, not unsaving, records this extra analytics action.
            if (shouldSave) {
                eventTracker.trackBasicAction(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM);
            }
        }
    }

    private void setStorySavedIcon(boolean shouldSave) {
        // Shows either the save or the unsave menu item
        if (menuItemSaveItem != null) {
            menuItemSaveItem.setVisible(!shouldSave);
            menuItemUnsaveItem.setVisible(shouldSave);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menuItemSaveItem = menu.findItem(R.id.menu_save_item);
        menuItemUnsaveItem = menu.findItem(R.id.menu_unsave_item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_item) {
            eventTracker.trackEventSave();
            setStorySaved(true);
            return true;
        } else if (item.getItemId() == R.id.menu_unsave_item) {
            eventTracker.trackEventUnSave();
            setStorySaved(false);
            return true;
        } else if (item.getItemId() == R.id.menu_share){
            // Nothing is shared while no story is selected, because showPopup returns on null.
            showPopup(currItem);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPopup(NewsItem newsItem) {
        if (newsItem == null) {
            return;
        }
        ShareableNewsItem shareableNewsItem = new ShareableNewsItem(newsItem);
        // Sharing is handed off through the event bus, wrapped as a ShareableNewsItem.
        eventBus.post(new ShareUtils.ShareNewsItemEvent(shareableNewsItem));
    }

    @Override
    public AnalyticsAction getBackEvent() {
        return AnalyticsAction.BACK_FROM_STORY;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Re-reads the saved state each time the menu is prepared.
        updateSavedIconForCurrentItem();
    }

    @Override
    public void onResume() {
        NBCLog.d("StoryReader", "onResume");
        super.onResume();
        // The adapter exists only after the first load, so lifecycle calls before that are not
        // forwarded.
        if (storyPagerAdapter != null) {
            storyPagerAdapter.onResume();
        }
    }

    @Override
    public void onStop() {
        NBCLog.d("StoryReader", "onStop");
        super.onStop();
        if (storyPagerAdapter !=null) {
            storyPagerAdapter.onStop();
        }
    }

    @Override
    public void onPause() {
        NBCLog.d("StoryReader", "onPause");
        super.onPause();
        if (storyPagerAdapter!=null) {
            storyPagerAdapter.onPause();
        }
    }

    @Override
    public void trackDisplayEvent() {

    }

    private void updateHistory() {
        if (currItem!=null) {
            modelStore.addToHistory(currItem.getId())
                    .subscribe(new ReportErrorObserver("StoryReaderFragment:updateHistory"));
        }
    }

    private void updateSavedIconForCurrentItem() {
        if (currItem!=null) {
            // The lookup is cancelled on pause or state save; it is requested again on each
            // selection and menu preparation.
            untilPauseOrSaveInstance(
                    modelStore.isSaved(currItem.getId())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ReportErrorObserver<Boolean>("splitBarReadSaved") {
                                @Override
                                public void onNext(Boolean isSaved) {
                                    setStorySavedIcon(isSaved);
                                }
                            }));
        }
    }
}
