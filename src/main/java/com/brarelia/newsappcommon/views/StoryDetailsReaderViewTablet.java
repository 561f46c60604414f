/*
 * Runs a tablet story reader: a ViewPager shows the shared list of story swatches, and a small
 * "peek" tile slides in after a delay to point at the next story. Each page selection hides any
 * visible peek, cancels the pending peek, schedules a new one for the following item, records the
 * item in the model's history and fires page-view tracking plus an AdUpdateEvent. The peek delay
 * is read from preferences once, in the constructor. All peek runnables go through one static
 * Handler, so onDestroy removes the pending one to keep a peek from appearing afterwards.
 */
package com.brarelia.newsappcommon.views;

import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adapters.NBCPagerAdapter;
import com.brarelia.newsappcommon.adapters.StoryPagerAdapter;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.ObservedState;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Used for story readers
 */

public class StoryDetailsReaderViewTablet implements StoryDetailsReaderView {

    private ViewPager pager;
    private StoryPagerAdapter storyPagerAdapter;
    private ViewGroup storyComponents;
    /**
     * The same list instance is handed to the StoryPagerAdapter, so the pager pages over it
     * directly.
     */
    private final CopyOnWriteArrayList<NewsItemSwatch> swatchesStories;

    /**
     * Holds milliseconds once the constructor has run; the initial 15 is always overwritten.
     */
    private int nextPeekNotificationTime = 15;
    private final View root;
    private ViewGroup peekAnchor;

    /**
     * Marker events posted on the application event bus when the story components are hidden or
     * shown.
     */
    public class StoryHiddenEvent {}
    public class StoryShownEvent {}

    private final Model model = new Model();

    /**
     * Changed only through setHidden; nothing in this class flips it on its own.
     */
    private boolean isHidden = true;

    /**
     * Created with no Looper argument when the class is initialized, so it posts to the Looper of
     * that thread and is shared by every instance.
     */
    private static Handler handler = new Handler();
    /**
     * Only the most recently scheduled peek is kept here, and that is the one removeCallbacks
     * cancels.
     */
    private Runnable nextPeekRunnable;
    /**
     * Stops setSelected from tracking a page view that onPageSelected has already tracked;
     * hideStoryComponents clears it so the next selection is tracked again.
     */
    private boolean firstAdEventFired;
    private NewsItem currItem;
    private ImageView typeIcon;
    private FixedSpeedScroller pagerScroller;

    public StoryDetailsReaderViewTablet(View root, CopyOnWriteArrayList<NewsItemSwatch> swatchesStories) {
        this.root = root;
        this.swatchesStories = swatchesStories;
        findViews(root);
        setupAdapters();
        SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

        // The preference holds seconds as a string, and "000" is appended to it, so the default
        // "15" becomes 15000 ms; a non-numeric value makes the constructor throw
        // NumberFormatException.
        nextPeekNotificationTime = Integer.parseInt(prefs.getString("tabletStoryPeekDelayTime", "15")+"000");

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // True from the moment a drag starts until the pager goes idle, so changes made by
            // setCurrentItem (showNext, setSelected) never count as a user page change.
            boolean isUserDragged = false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int pos) {
                // The old peek refers to the page after the previous one, so it is dropped at once
                // and its pending runnable is cancelled.
                hideNextPeek(false);
                handler.removeCallbacks(nextPeekRunnable);
                // A peek is scheduled only when a following page exists: with 5 pages, position 3
                // schedules item 4 and position 4 schedules nothing.
                if (pos < storyPagerAdapter.getCount() - 1) {
                    NewsItem newsItem = storyPagerAdapter.getItem(pos + 1);
                    if (newsItem != null) {
                        scheduleNextPeek(nextPeekNotificationTime, new NewsItemSwatch(newsItem));
                    }
                }

                NBCPagerAdapter adapter = (NBCPagerAdapter)pager.getAdapter();

                currItem = adapter.getItem(pos);
                if ( currItem != null ) {
                    // The history entry is stamped with the current epoch time in milliseconds.
                    updateHistory(currItem, new Date().getTime());

                    trackPageView();
                    // Marks this selection as tracked, so a later setSelected call does not track
                    // it again.
                    firstAdEventFired = true;
                }
                if ( isUserDragged )
                    EventTracker.trackEventPageChange();
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                switch(scrollState) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isUserDragged = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        isUserDragged = false;
                        break;
                }
            }
        });

        // The peek anchor may be absent from the layout. Tapping it moves to the next page, which
        // then runs onPageSelected.
        if(peekAnchor != null) {
            peekAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showNext(pager.getCurrentItem());
                }
            });
        }
    }

    /**
     * Uses reflection to replace the ViewPager's private mScroller with a FixedSpeedScroller. If
     * the field is missing or inaccessible, the exception is swallowed and the default scroller
     * stays.
     */
    private void setupPagerScoller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            pagerScroller = new FixedSpeedScroller(pager.getContext(),new DecelerateInterpolator());
            mScroller.set(pager, pagerScroller);
        } catch(NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Null items are ignored; otherwise the item goes into the model's history as a swatch with
     * the given timestamp.
     */
    private void updateHistory(NewsItem currItem, long timestamp) {
        if(currItem!=null) {
            model.getHistory().addHistory(new NewsItemSwatch(currItem), new ObservedState(timestamp));
        }
    }


    /**
     * Tracks the page view again only when the story components are visible and an item is
     * selected, then makes the pager rebind its pages.
     */
    @Override
    public void onResume() {
        if(storyComponents.getVisibility() == View.VISIBLE && currItem != null) {
            trackPageView();
        }
        if(pager!=null && pager.getAdapter()!=null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * The adapter is notified before setCurrentItem so that the pager's count includes any new
     * swatches and startPos is not clamped to a stale count.
     */
    @Override
    public void setSelected(int startPos){
        storyPagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(startPos);
        currItem = storyPagerAdapter.getItem(startPos);

        // Unlike onPageSelected, this reschedules the peek even if startPos is unchanged, so the
        // countdown restarts from the full delay.
        handler.removeCallbacks(nextPeekRunnable);
        if (startPos < storyPagerAdapter.getCount() - 1) {
            scheduleNextPeek(nextPeekNotificationTime, new NewsItemSwatch(storyPagerAdapter.getItem(startPos+1)));
        }

        // If setCurrentItem changed the page, the listener has already tracked it and set the
        // flag, so this branch covers only a selection the listener did not report.
        if ( currItem != null && !firstAdEventFired ) {
            trackPageView();
            firstAdEventFired = true;
        }
    }

    @Override
    public void setMenu(Menu menu) {

    }

    /**
     * Returns null when the pager or its adapter is missing; otherwise returns the item at the
     * pager's current position.
     */
    @Override
    public NewsItem getSelectedStory() {
        return pager != null && pager.getAdapter() != null ?

                ((NBCPagerAdapter)pager.getAdapter()).getItem(pager.getCurrentItem()) : null;
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public int getSelectedPosition() {
        return pager.getCurrentItem();
    }

    /**
     * INVISIBLE keeps the components' layout space. Any exception, including one from posting on
     * the bus, is printed instead of being thrown.
     */
    @Override
    public void hideStoryComponents(boolean notify) {
        try {
            storyComponents.setVisibility(View.INVISIBLE);
            if ( notify )
                NBCApplication.getEventBus().post(new StoryHiddenEvent());
            firstAdEventFired = false;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the components in over 1000 ms, which overrides the duration in the animation
     * resource. It removes the peek and cancels the pending one so none slides in over the shown
     * story, then posts StoryShownEvent.
     */
    @Override
    public void showStoryComponents() {
        Animation storyPeekAnimation = AnimationUtils.loadAnimation(storyComponents.getContext(), R.anim.tile_fade_in);
        storyPeekAnimation.setDuration(1000);
        storyComponents.setVisibility(View.VISIBLE);
        storyComponents.performClick();
        peekAnchor.setVisibility(View.GONE);
        //clears the scheduled next peek
        handler.removeCallbacks(nextPeekRunnable);
        storyComponents.startAnimation(storyPeekAnimation);
        try {
            NBCApplication.getEventBus().post(new StoryShownEvent());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    private void setupAdapters() {
        storyPagerAdapter = new StoryPagerAdapter(swatchesStories);
        pager.setAdapter(storyPagerAdapter);
    }

    /**
     * The type icon and the peek anchor may be null when the layout lacks them; setTypeIcon,
     * hideNextPeek and the constructor check for that.
     */
    private void findViews(View root) {
        storyComponents = (ViewGroup) root.findViewById(R.id.storyComponents);
        pager = (ViewPager)root.findViewById(R.id.storyPager);
        typeIcon = (ImageView) root.findViewById(R.id.gridItemTypeIcon);
        peekAnchor = (ViewGroup)root.findViewById(R.id.storyPeekAnchor);
    }

    /**
     * Overwrites nextPeekRunnable, so callers remove the previous runnable first; the new one
     * shows the captured swatch after millis.
     */
    private void scheduleNextPeek(int millis, final NewsItemSwatch swatch) {
        nextPeekRunnable = new Runnable(){
            public void run(){
                showNextPeek(swatch);
            }
        };
        handler.postDelayed(nextPeekRunnable, millis);
    }

    /**
     * Does nothing on the last page. The smooth scroll reaches onPageSelected, which handles
     * history, tracking and the next peek.
     */
    private void showNext(final int currPos) {
        if (currPos + 1 < storyPagerAdapter.getCount()){
           pager.setCurrentItem(currPos + 1, true);
        }
    }
    /**
     * Acts only when the anchor is present and visible. With animation, the peek slides left by
     * the root's measured width while fading out over 500 ms; visibility is set to GONE right away
     * in both branches.
     */
    private void hideNextPeek(boolean animate) {
        if (peekAnchor != null && peekAnchor.getVisibility() == View.VISIBLE) {
            if(animate) {
                AnimationSet peekHideAnim = new AnimationSet(true);
                peekHideAnim.addAnimation(new TranslateAnimation(0, -root.getMeasuredWidth(), 0,0));
                peekHideAnim.addAnimation(new AlphaAnimation(1,0));
                peekHideAnim.setDuration(500);
                peekAnchor.startAnimation(peekHideAnim);
                peekAnchor.setVisibility(View.GONE);
            }else{
                peekAnchor.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds a fresh peek for the swatch, replaces whatever the anchor held, and slides it in from
     * the right by one small-tile width over 300 ms.
     */
    private void showNextPeek(final NewsItemSwatch swatch) {
        //inflate the small peek
        View peekView = LayoutInflater.from(peekAnchor.getContext()).inflate(R.layout.cover_peek_small, peekAnchor, false);

        if(TextUtils.isEmpty(swatch.mainArtUrl)) { //no image == callout tile
            setTitleVisibility(peekView, true, swatch.title);
        }else { //standard!
            setTitleVisibility(peekView, false, swatch.title);
        }
        // Updates the reader's own type icon, found under the root view, not an icon inside the
        // peek.
        setTypeIcon(swatch);

        // The peek is sized to the small tile width and the small 4:3 tile height from dimension
        // resources.
        PeekView peek = new PeekView(peekView, swatch, (int) peekAnchor.getResources().getDimension(R.dimen.tile_small_block_width), (int) peekAnchor.getResources().getDimension(R.dimen.tile_small_block_height_four_three));
        peek.setup(true);
        peekAnchor.removeAllViews();
        peekAnchor.addView(peekView);
        float from = peekAnchor.getResources().getDimension(R.dimen.tile_small_block_width);
        TranslateAnimation animation = new TranslateAnimation(from, 0, 0, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(300);
        peekAnchor.startAnimation(animation);
        peekAnchor.setVisibility(View.VISIBLE);
    }

    /**
     * Video and slideshow show their icons. Any other type clears the image and uses INVISIBLE, so
     * the icon's space stays in the layout.
     */
    private void setTypeIcon(NewsItemSwatch newsItemSwatch) {
        if (typeIcon != null) {
            if (newsItemSwatch.type == NewsItemType.video) {
                typeIcon.setImageResource(R.drawable.icon_video);
                typeIcon.setVisibility(View.VISIBLE);
            } else if (newsItemSwatch.type == NewsItemType.slideshow) {
                typeIcon.setImageResource(R.drawable.icon_slideshow_medium);
                typeIcon.setVisibility(View.VISIBLE);
            } else {
                typeIcon.setImageDrawable(null);
                typeIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Exactly one of the two title views is shown: the big text for callouts, the regular title
     * otherwise. Only the visible one gets its text set.
     */
    private void setTitleVisibility(View peekView, boolean callout, String titleString) {
        //big title (callout)
        TextView titleView = (TextView) peekView.findViewById(R.id.bigText);
        if (titleView != null) {
            titleView.setVisibility(callout ? View.VISIBLE: View.INVISIBLE);
            if(callout) {
                setTitleText(titleString, titleView);
            }
        }

        titleView = (TextView) peekView.findViewById(R.id.title);
        if(titleView != null) {
            titleView.setVisibility(callout ? View.INVISIBLE : View.VISIBLE);
            if(!callout) {
                setTitleText(titleString, titleView);
            }
        }
    }

    /**
     * Builds HTML that puts the localized "next" label in the configured colour ahead of the
     * title, and renders it with Html.fromHtml.
     */
    public static void setTitleText(String titleString, TextView titleWidget) {
        String nextWithTitle =
                "<font color=" + titleWidget.getResources().getString(R.string.todayOrangePlainText) +
                        ">" + titleWidget.getResources().getString(R.string.next) + "</font> " + titleString;
        titleWidget.setText(Html.fromHtml(nextWithTitle));
    }

    @Override
    public void setVisibilityOnViews(int visibility) {
    }

    @Override
    public void notifySnappedPosition() {

    }

    @Override
    public void setParams() {

    }

    /**
     * Requires currItem to be set. Posting AdUpdateEvent with the item lets ad views refresh for
     * the story now on screen.
     */
    private void trackPageView() {
        EventTracker.trackPageView(currItem, true);
        NBCApplication.getEventBus().post(new AdUpdateEvent(currItem));
    }

    /**
     * Cancels only the pending peek; no other state is released.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(nextPeekRunnable);
    }
}
