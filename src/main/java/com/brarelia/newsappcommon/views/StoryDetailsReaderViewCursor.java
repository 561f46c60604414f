/*
 * Drives a ViewPager of stories from either a Cursor-backed adapter or a list of swatches, and
 * reacts to each page selection. On selection it records history, reports a page view and an ad
 * update, updates the favourite controls and posts a StoryPageChangeEvent on the event bus. The
 * constructor picks the adapter mode from GlobalVals.selectedSectionId, then finds views and wires
 * adapters, preferences, the page listener, the executor and clicks. The fields currItem,
 * currPosition, ignoreNextAdEvent and firstAdEventFired are shared by onSelected, setSelected,
 * refreshCursor and hideStoryComponents to avoid double reporting. It can also slide a "next" peek
 * tile into peekAnchor using a static Handler.
 */
package com.brarelia.newsappcommon.views;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.adapters.NBCPagerAdapter;
import com.brarelia.newsappcommon.adapters.StoryPagerAdapter;
import com.brarelia.newsappcommon.adapters.StoryPagerCursorAdapter;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.StoryPageChangeEvent;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.ObservedState;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A central wrapper around story components and views/adapters etc.
 */
public class StoryDetailsReaderViewCursor implements StoryDetailsReaderView {
    /**
     * Delay before the next peek. setupPrefs overwrites it with a millisecond value read from the
     * preferences.
     */
    private int nextPeekNotificationTime = 15;
    /**
     * Static, so one handler is shared by every instance. The no-argument constructor binds it to
     * the Looper of the thread that loads this class. It carries the delayed page-view reports and
     * the peek runnables.
     */
    private static Handler handler = new Handler();
    /**
     * Read once, when the class is initialised, so later preference changes are not seen in this
     * process. When true, trackPageView upper-cases the section label before setting the action
     * bar title.
     */
    private static boolean forceSectionLabelsToUpper = new ApplicationConfiguration().getAppPrefs().getBoolean("forceSectionLabelsToUpper", true);

    /**
     * True selects a StoryPagerCursorAdapter over cursor. False selects a StoryPagerAdapter over
     * swatchesStories. setupAdapters reads this flag to decide which adapter to keep or build.
     */
    protected boolean useCursor = true;
    private final Model model = new Model();
    private ViewGroup storyComponents;
    protected ViewPager pager;
    private boolean isHidden = true;

    /**
     * Page last handled by onSelected or setSelected. onSelected compares it with the new page to
     * tell a forward swipe from a backward one.
     */
    protected int currPosition = 0;
    private NewsItem currItem;

    private ImageView typeIcon;
    private final View root;
    protected Cursor cursor;
    protected CopyOnWriteArrayList<NewsItemSwatch> swatchesStories;
    private ViewGroup peekAnchor;
    /**
     * Holds whichever adapter setupAdapters built. It is reused rather than rebuilt while its type
     * still matches useCursor.
     */
    private NBCPagerAdapter storyPagerAdapter;
    private Runnable nextPeekRunnable;
    private final ThumbnailFactory thumbnailFactory;

    /**
     * Two core threads, at most five, idle threads kept ten seconds, and a queue of five. Once
     * five threads are busy and five tasks are queued, the default policy rejects further tasks
     * with RejectedExecutionException.
     */
    private ThreadPoolExecutor executor;

    private MenuItem menuItemSaveFavorite;
    private MenuItem menuItemRemoveFavorite;

    private ImageView splitMenuSaveFavorite;
    private ImageView splitMenuRemoveFavorite;

    public StoryDetailsReaderViewCursor(View root, Cursor cursor, CopyOnWriteArrayList<NewsItemSwatch> swatchesStories,
            ThumbnailFactory thumbnailFactory) {
        this.root = root;
        this.cursor = cursor;
        this.swatchesStories = swatchesStories;
        this.thumbnailFactory = thumbnailFactory;

        // Section ids -1 and -2 are backed by swatches instead of a cursor
        useCursor = GlobalVals.selectedSectionId != GlobalVals.HISTORY_SECTION_ID
            && GlobalVals.selectedSectionId != GlobalVals.SAVED_SECTION_ID;

        // findViews has to run first, because setupAdapters and setupPageListener dereference
        // pager and setupClicks reads peekAnchor.
        findViews(root);
        // storyPagerAdapter is still null here, so setupAdapters takes its build branch and
        // creates the first adapter.
        setupAdapters(false);
        setupPrefs();
        setupPageListener();
        setupThreadExecutor();
        setupClicks();
    }

    private void setupPrefs() {
        SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();
        // Appending "000" turns the stored seconds into milliseconds: the default "15" becomes
        // "15000". A non-numeric stored value makes parseInt throw NumberFormatException out of
        // the constructor.
        nextPeekNotificationTime = Integer.parseInt(prefs.getString("tabletStoryPeekDelayTime", "15") + "000");
    }

    private void setupThreadExecutor() {
        executor = new ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(5));
    }

    private void setupClicks() {
        // The peek anchor may be absent from the layout. When it exists, tapping it dismisses the
        // peek with the slide-out animation.
        if (peekAnchor != null) {
            peekAnchor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideNextPeek(true);
                }
            });
        }
    }

    private void setupPageListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set on DRAGGING and cleared on IDLE. onPageSelected fires before IDLE during a
            // swipe, so it sees true only for user swipes. Programmatic setCurrentItem calls never
            // enter DRAGGING, so they leave it false.
            boolean isUserDragged = false;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // No need to do anything
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {

                switch (scrollState) {
                    case ViewPager.SCROLL_STATE_DRAGGING : {
                        isUserDragged = true;
                        break;
                    }
                    case ViewPager.SCROLL_STATE_IDLE : {
                        isUserDragged = false;
                        break;
                    }
                    case ViewPager.SCROLL_STATE_SETTLING : {
                        break;
                    }
                }
            }

            @Override
            public void onPageSelected(int pos) {
                onSelected(pos, isUserDragged);
            }

        });
    }

    private boolean ignoreNextAdEvent;
    private boolean firstAdEventFired;

    /**
     * Tracking and history are skipped once when ignoreNextAdEvent is set, and that pass consumes
     * the flag. The else branch also runs when the adapter returns null, which clears the flag
     * too.
     */
    private void onSelected(int pos, boolean isUserDragged) {
        NBCPagerAdapter adapter = (NBCPagerAdapter) pager.getAdapter();
        currItem = (NewsItem) adapter.getItem(pos);
        if (currItem != null && !ignoreNextAdEvent ) {
            trackPageView();
            updateHistory(currItem, new Date().getTime());
            firstAdEventFired = true;
        } else {
            ignoreNextAdEvent = false;
        }
        if (currItem != null) {
            // SNAPPED_TOP uses the action bar menu items; any other snapped position uses the
            // split-bar image views.
            if(GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
                setFavouriteIcon(new Model().getFavourites().isFavourite(currItem.getId()));
            } else {
                setSplitFavouriteIcon(new Model().getFavourites().isFavourite(currItem.getId()));
            }
        }

        // Swipe analytics are sent only for user drags. Direction comes from the old currPosition:
        // 3 then pos 4 reports next, 4 then 3 reports previous, and an equal value reports no
        // direction. The label is empty when the item has no storyline tag.
        if (isUserDragged) {
            EventTracker.trackEventPageChange();
            if (currItem != null) {
                if (currPosition < pos) {
                    // Swiped Left
                    EventTracker.trackEventPageNext(currItem.getStoryLineTag() != null ? currItem.getStoryLineTag().label : "");
                } else if (currPosition > pos) {
                    // Swiped Right
                    EventTracker.trackEventPagePrevious(currItem.getStoryLineTag() != null ? currItem.getStoryLineTag().label : "");
                }
            }
        }
        // Updated only after the direction comparison above, which needs the old value.
        currPosition = pos;

        // Notify listeners of the page change
        NBCApplication.getEventBus().post(new StoryPageChangeEvent(currItem));

    }

    /**
     * Switches the pager to a cursor adapter backed by the given cursor
     * 
     * @param cursor
     */
    public void setCursor(Cursor cursor) {
        // Passing the same cursor reference does nothing, so repeated calls do not rebuild or
        // rebind the adapter.
        if (cursor != this.cursor) {
            this.cursor = cursor;
            useCursor = true;
            setupAdapters(true);
        }
    }

    /**
     * Switches the pager to a swatch adapter
     */
    public void setSwatches() {
        useCursor = false;
        setupAdapters(false);
    }

    public void unBindAdapter() {
        pager.setAdapter(null);
    }

    private void setupAdapters(boolean cursorChanged) {

        // Reuse path, taken when the current adapter's type already matches the mode. A cursor
        // adapter only gets the new cursor when setCursor triggered this call. Either adapter is
        // re-attached if unBindAdapter had detached it.
        if ((useCursor && storyPagerAdapter instanceof StoryPagerCursorAdapter)
                || (!useCursor && storyPagerAdapter instanceof StoryPagerAdapter)) {
            // Swap Cursor for cursor adapter
            if (cursorChanged && useCursor) {
                ((StoryPagerCursorAdapter) storyPagerAdapter).setCursor(cursor);
            }
            // Rebind if the adapter was unbound
            if (pager.getAdapter() == null) {
                pager.setAdapter(storyPagerAdapter);
            }
        } else {
            // -1 means there is nothing to restore. A real value is read only when the adapter
            // being replaced is a cursor adapter.
            int prevStoryLinePos = -1;
            if (storyPagerAdapter != null && storyPagerAdapter instanceof StoryPagerCursorAdapter) {
                prevStoryLinePos = ((StoryPagerCursorAdapter) storyPagerAdapter).getStoryLinePosition(pager
                        .getCurrentItem());
            }
            if (useCursor) {
                storyPagerAdapter = new StoryPagerCursorAdapter(cursor, (NBCActivity) root.getContext(), thumbnailFactory);
            } else {
                storyPagerAdapter = new StoryPagerAdapter(swatchesStories);
            }
            pager.setAdapter(storyPagerAdapter);
            // The new adapter must be attached before this call, because the restore reads
            // pager.getCurrentItem().
            goToPreviousStoryLine(prevStoryLinePos);
        }
    }
    /**
     * Restore a particular storyline in current cursor
     */
    private void goToPreviousStoryLine(final int position) {
        // Posted to the pager so it runs after the pager has handled the new adapter. The
        // storyline is restored only when the adapter in place at that moment is a cursor adapter.
        pager.post(new Runnable() {

            @Override
            public void run() {
                // Restore pos to previous storyline
                if (position > -1 && storyPagerAdapter instanceof StoryPagerCursorAdapter) {
                    ((StoryPagerCursorAdapter) storyPagerAdapter).setStoryLinePosition(pager.getCurrentItem(), position);
                }
            }
        });
    }

    /**
     * Protected, so subclasses may look up different views. Any lookup may be null for a view the
     * layout lacks. storyComponents and pager are later used without null checks, so the layout
     * has to provide both.
     */
    protected void findViews(View root) {
        storyComponents = (ViewGroup) root.findViewById(R.id.storyComponents);
        pager = (ViewPager) root.findViewById(R.id.storyPager);
        typeIcon = (ImageView) root.findViewById(R.id.gridItemTypeIcon);
        peekAnchor = (ViewGroup) root.findViewById(R.id.storyPeekAnchor);

        splitMenuSaveFavorite = (ImageView) root.findViewById(R.id.splitBar_menu_save_favorite);

        splitMenuRemoveFavorite = (ImageView) root.findViewById(R.id.splitBar_menu_remove_favorite);

    }

    @Override
    public void onResume() {
        // A page view is reported again on resume only while the story components are visible and
        // a story is selected.
        if (storyComponents.getVisibility() == View.VISIBLE && currItem != null) {
            trackPageView();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void setSelected(int startPos) {
        // Jumps without smooth scrolling. If the jump fires onSelected, that call sets
        // firstAdEventFired, so the check below does not report the same view a second time.
        pager.setCurrentItem(startPos, false);
        currItem = (NewsItem) storyPagerAdapter.getItem(startPos);
        currPosition = startPos;

        if (currItem != null && !firstAdEventFired) {
            trackPageView();
            firstAdEventFired = true;
        }
    }

    /**
     * The flag wraps the call, so any onSelected fired synchronously by it skips tracking and
     * history. The flag is cleared afterwards whether or not onSelected ran.
     */
    public void refreshCursor() {
        ignoreNextAdEvent = true;
        pager.setCurrentItem(currPosition);
        ignoreNextAdEvent = false;
    }

    /**
     * Get the currently selected story
     */
    @Override
    public NewsItem getSelectedStory() {
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        // A cursor adapter resolves the story through the storyline shown on the current page.
        // Other adapters look the item up by page index.
        if (pager.getAdapter() instanceof StoryPagerCursorAdapter) {
            return ((StoryPagerCursorAdapter) pager.getAdapter()).getItemFromStoryLine(pager.getCurrentItem());
        }
        return ((NBCPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Override
    public int getSelectedPosition() {
        // Returns the cached value from the last onSelected or setSelected call, not a fresh read
        // from the pager.
        return currPosition;
    }

    @Override
    public void setParams() {

    }

    @Override
    public void hideStoryComponents(boolean notify) {
        try {
            // INVISIBLE rather than GONE, so the components keep their layout space.
            storyComponents.setVisibility(View.INVISIBLE);

            if (notify) {
                NBCApplication.getEventBus().post(new StoryHiddenEvent());
            }
            // Resetting this lets the next setSelected report a page view again.
            firstAdEventFired = false;
        } catch (Exception e) {
            // Any exception here is printed and swallowed, so hiding never propagates an error to
            // the caller.
            e.printStackTrace();
        }

        
    }

    @Override
    public void showStoryComponents() {
        storyComponents.setVisibility(View.VISIBLE);
        // Dispatches to whatever click listener the components carry, as if the user had tapped
        // them.
        storyComponents.performClick();
        if (peekAnchor != null) {
            peekAnchor.setVisibility(View.GONE);
        }
        // Cancels a peek that is scheduled but not yet shown, so it cannot appear over the visible
        // story.
        handler.removeCallbacks(nextPeekRunnable);

        // Cover UI via event bus
        try {
            NBCApplication.getEventBus().post(new StoryShownEvent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so an instance needs an enclosing reader. It is posted on the bus as
     * a payload-free marker.
     */
    public class StoryHiddenEvent {
        public StoryHiddenEvent() {

        }
    }

    public class StoryShownEvent {
        public StoryShownEvent() {

        }
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public void setHidden(boolean isHidden) {
        // Only stores the flag. Nothing in this class ties it to the actual visibility of
        // storyComponents.
        this.isHidden = isHidden;
    }

    @Override
    public void setMenu(Menu menu) {
        // A null menu leaves any previously found items in place.
        if (menu != null) {
            menuItemSaveFavorite = menu.findItem(R.id.menu_save_favorite);
            menuItemRemoveFavorite = menu.findItem(R.id.menu_remove_favorite);
        }
    }

    private void setFavouriteIcon(boolean setAsSaved) {
        // Save and remove always get opposite visibility, so exactly one of the two menu items is
        // shown.
        if (menuItemSaveFavorite != null) {
            if (setAsSaved) {
                menuItemSaveFavorite.setVisible(false);
                menuItemRemoveFavorite.setVisible(true);
            } else {
                menuItemSaveFavorite.setVisible(true);
                menuItemRemoveFavorite.setVisible(false);
            }
        }
    }

    private void setSplitFavouriteIcon(boolean setAsSaved) {
        if (splitMenuSaveFavorite != null) {
            if (setAsSaved) {
                splitMenuSaveFavorite.setVisibility(View.GONE);
                splitMenuRemoveFavorite.setVisibility(View.VISIBLE);
            } else {
                splitMenuSaveFavorite.setVisibility(View.VISIBLE);
                splitMenuRemoveFavorite.setVisibility(View.GONE);
            }
        }
    }

    private FixedSpeedScroller pagerScroller;

    /**
     * Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller using a
     * decelerate interpolator. If any reflective step throws, the exception is ignored and the
     * pager keeps its default scroller.
     */
    private void setupPagerScoller() {

        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            pagerScroller = new FixedSpeedScroller(pager.getContext(), new DecelerateInterpolator());
            mScroller.set(pager, pagerScroller);

        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }

    }

    /**
     * The runnable is stored so that showStoryComponents can cancel it. Each call overwrites the
     * field, so only the most recently scheduled peek can be removed through it.
     */
    private void scheduleNextPeek(int delay, final NewsItemSwatch swatch) {
        nextPeekRunnable = new Runnable() {
            

            @Override
            public void run() {
                showNextPeek(swatch);
            }
        };

        handler.postDelayed(nextPeekRunnable, delay);
    }

    private void showNext(int position) {
        // Bounds check: on the last page (position equal to count - 1) nothing happens.
        if (position + 1 < storyPagerAdapter.getCount()) {
            pager.setCurrentItem(position + 1, true);
        }
    }

    private void hideNextPeek(boolean animate) {
        if (peekAnchor != null && peekAnchor.getVisibility() == View.VISIBLE) {
            if (animate) {
                AnimationSet animation = new AnimationSet(true);
                // Slides left by the root's measured width while fading out over 500 ms. The view
                // is set GONE right after the animation starts.
                animation.addAnimation(new TranslateAnimation(0, -root.getMeasuredWidth(), 0, 0));
                animation.addAnimation(new AlphaAnimation(1, 0));
                animation.setDuration(500);
                peekAnchor.startAnimation(animation);
                peekAnchor.setVisibility(View.GONE);
            } else {
                peekAnchor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when the layout has no peek anchor.
     */
    private void showNextPeek(NewsItemSwatch swatch) {
        if (peekAnchor != null) {
        // Init view for peek

        View peek = LayoutInflater.from(peekAnchor.getContext()).inflate(
                R.layout.cover_peek_small, peekAnchor, false);

        // Without art (an empty or null URL) the large-text variant is shown; otherwise the small
        // title sits beside the thumbnail.
        if (TextUtils.isEmpty(swatch.mainArtUrl)) {
            // No picture (yet?) so show large text version
            setTitleVisibility(peek, true, swatch.title);

        } else {
            // Normal peek with thumbnail
            setTitleVisibility(peek, false, swatch.title);
        }
        // Updates the typeIcon found in root, not a view inside the inflated peek.
        setTypeIcon(swatch);

        // Set up the peek's content
        new PeekView(
                peek,
                swatch,
                (int) peekAnchor.getResources().getDimension(R.dimen.tile_small_block_width),
                (int) peekAnchor.getResources().getDimension(R.dimen.tile_small_block_height_four_three))
                .setup(true);

        // Clearing first ensures only one peek is shown at a time.
        peekAnchor.removeAllViews();
        peekAnchor.addView(peek);

        // Slide in animation for peek
        TranslateAnimation anim = new TranslateAnimation(peekAnchor.getResources().getDimension(
                R.dimen.tile_small_block_width), 0, 0, 0);
        // Starts one small-tile width to the right and decelerates to its resting place over 300
        // ms.
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300);
        peekAnchor.startAnimation(anim);
        peekAnchor.setVisibility(View.VISIBLE);
        }
    }

    private void setTypeIcon(NewsItemSwatch newsItemSwatch) {
        if (typeIcon != null) {

            // Video and slideshow items get their own icon. Any other type clears the image and
            // hides the icon with INVISIBLE, so its space is kept.
            if (newsItemSwatch.type == NewsItemType.video) {
                typeIcon.setImageResource(R.drawable.icon_video);
                typeIcon.setVisibility(View.VISIBLE);

            } else if (newsItemSwatch.type == NewsItemType.slideshow) {
                typeIcon.setImageResource(com.brarelia.newsappcommon.R.drawable.icon_slideshow_medium);
                typeIcon.setVisibility(View.VISIBLE);
            } else {
                typeIcon.setImageDrawable(null);
                typeIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Exactly one of the two text views is visible, and only that one receives the title text.
     */
    private void setTitleVisibility(View peek, boolean isBig, String titleString) {

        TextView big = (TextView) peek.findViewById(R.id.bigText);
        if (big != null) {
            big.setVisibility(isBig ? View.VISIBLE : View.INVISIBLE);
            if (isBig) {
                setTitleText(titleString, big);
            }
        }

        TextView title = (TextView) peek.findViewById(R.id.title);
        if (title != null) {
            title.setVisibility(!isBig ? View.VISIBLE : View.INVISIBLE);
            if (!isBig) {
                setTitleText(titleString, title);
            }
        }
    }

    public static void setTitleText(String titleString, TextView title) {
        // Builds HTML that shows the "next" label in the colour from todayOrangePlainText,
        // followed by a space and the title. Html.fromHtml then turns it into styled text.
        String nextText = "<font color=" + title.getResources().getString(R.string.todayOrangePlainText) + ">"
                + title.getResources().getString(R.string.next) + "</font> " + titleString;
        title.setText(Html.fromHtml(nextText));
    }

    /**
     * observedState is the selection time in epoch milliseconds, taken from new Date().getTime()
     * in onSelected.
     */
    private void updateHistory(NewsItem currentItem, long observedState) {
        if (currentItem != null) {
            model.getHistory().addHistory(new NewsItemSwatch(currentItem), new ObservedState(observedState));
        }
    }

    private void trackPageView() {
        // Reporting is delayed by one second. The item is captured when the runnable is posted,
        // so each page view reports its own story.
        final NewsItem trackedItem = currItem;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                EventTracker.trackPageView(trackedItem, true);
                NBCApplication.getEventBus().post(new AdUpdateEvent(trackedItem));
            }
        }, 1000);
        // The action bar title is set only inside a MagnifiedListActivity, and only when the item
        // has a section. It is posted to root so it runs on the view's UI thread.
        if (root.getContext() instanceof MagnifiedListActivity && currItem != null && currItem.getSection() != null) {
            root.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((MagnifiedListActivity) root.getContext()).setActionBarTitle(forceSectionLabelsToUpper ? currItem.getSection().toUpperCase(Locale.US)
                                : currItem.getSection());
                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public View getRootView() {
        return storyComponents;
    }

    @Override
    public void onDestroy() {

        // Each adapter type exposes its own clearViews, so the cast follows whichever adapter is
        // currently held.
        if (storyPagerAdapter instanceof StoryPagerCursorAdapter) {
            ((StoryPagerCursorAdapter) storyPagerAdapter).clearViews();
        } else if(storyPagerAdapter instanceof StoryPagerAdapter){
            ((StoryPagerAdapter) storyPagerAdapter).clearViews();
        }
        // purge only removes cancelled tasks from the queue. It does not shut the executor down.
        executor.purge();
    }

    @Override
    public void notifySnappedPosition() {
        // A swatch-backed adapter ignores snapped-position changes.
        if (storyPagerAdapter instanceof StoryPagerCursorAdapter) {
            ((StoryPagerCursorAdapter) storyPagerAdapter).notifySnappedPosition();
        }
    }

    @Override
    public void setVisibilityOnViews(int visibility) {
        // Only the cursor adapter applies view visibility; the swatch adapter leaves its views as
        // they are.
        if (storyPagerAdapter instanceof StoryPagerCursorAdapter) {
            ((StoryPagerCursorAdapter) storyPagerAdapter).setVisibilityOnViews(visibility);
        }
    }
}
