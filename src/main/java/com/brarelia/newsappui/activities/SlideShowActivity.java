/*
 * Slideshow screen that loads a news item from the host id, item id and start position in its
 * launch intent and pages through its media slides in a SlideShowView. For a
 * NewsItemResponse.Entry the slide list comes straight from the item; otherwise it comes from the
 * model store's content for that item, and setup builds the view on the main thread. The action
 * bar shows "n of m" for the current page, and tapping a slide toggles the action bar and
 * captions. The menu offers a three-second auto-advance with play and pause, sharing, and saving
 * or unsaving; auto-advance stops on pause and restarts on resume if it was playing.
 */
package com.brarelia.newsappui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.image.ImageUtilsKt;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.storables.NewsItemContent;
import com.brarelia.newsappcommon.model.structures.NewsItemResponse;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ShareUtils;
import com.brarelia.newsappui.views.SharePopup;
import com.brarelia.newsappui.views.ShareableNewsItem;
import com.brarelia.newsappui.views.SlideShowView;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SlideShowActivity extends NBCActivity {

    /**
     * Main-looper handler, so slide advances run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-based number of the selected page, updated on each page change.
     */
    private int currPage;
    /**
     * Null until setup runs, which happens only after the item has loaded.
     */
    private Runnable nextSlideRunnable;
    private ViewGroup slideView;
    private MenuItem menuItemPlay;
    private MenuItem menuItemPause;
    private MenuItem menuItemSaveItem;
    private MenuItem menuItemUnsaveItem;
    private List slideItems;
    private NewsItem slideShowItem;
    private SlideShowView slideShowView;
    /**
     * Zero-based first page, taken from the "extra.startPos" extra with a default of 0.
     */
    private int startPos;
    /**
     * Kept across pause so onResume knows whether to restart the advance loop.
     */
    private boolean isPlaying;

    private String getSlideTitle(int position) {
        // Position 0 of 12 slides gives "1 of 12"; Locale.US fixes the digit format regardless of
        // device language.
        return String.format(Locale.US, "%d of %d", position + 1, slideShowView.getCount());
    }

    private void hideChrome() {
        hideActionBar();
        slideShowView.setCaptionsVisible(false);
    }

    private void setPlayVisible(boolean isPlay) {

        // Menu items exist only after onCreateOptionsMenu, so earlier calls change nothing.
        if (menuItemPlay != null && menuItemPause != null) {
            menuItemPlay.setVisible(isPlay);
            menuItemPause.setVisible(!isPlay);
        }
    }

    private void setStorySaved(final boolean isSaved) {
        // The icon changes at once, before the store confirms the write.
        setStorySavedIcon(isSaved);
        if (slideShowItem != null) {
            modelStore.setSaved(slideShowItem.getId(), isSaved).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserverWithToast<Unit>("setSaved", SlideShowActivity.this, R.string.error_saving) {
                        @Override
                        public void onNext(Unit unit) {
                            ShareUtils.showSavedToast(isSaved, SlideShowActivity.this);
                        }
                    });

            // Only saving is tracked here; onOptionsItemSelected also tracks save and unsave
            // separately.
            if(isSaved)
                eventTracker.trackBasicAction(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM);

        }
    }

    private void setStorySavedIcon(boolean isSaved) {

        // Both save items are assigned together in onCreateOptionsMenu, so one null check covers
        // both.
        if (menuItemSaveItem != null) {
            menuItemSaveItem.setVisible(!isSaved);
            menuItemUnsaveItem.setVisible(isSaved);
        }

    }

    private void setup() {
        // Without a loaded item, no view is built and only the header color is set.
        if (slideShowItem != null) {
            slideShowView = new SlideShowView(slideView, slideShowItem, slideItems, startPos);
            slideView.setClickable(true);
            slideShowView.setOnSlideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActionBarVisible()) {
                        hideChrome();
                    } else {
                        showChrome();
                    }
                }
            });
            slideShowView.setViews();


            // Reposts itself every 3000 ms until stopPlayTask or onPause removes it from the
            // handler.
            nextSlideRunnable = new Runnable() {
                @Override
                public void run() {
                    slideShowView.nextSlide();
                    handler.postDelayed(this, 3000);
                }
            };

            slideShowView.setOnSlideChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The listener receives zero-based positions.
                    currPage = position + 1;
                    setActionBarHeaderToText(getSlideTitle(position));
                }
            });
            // Sets the first title directly, because the page listener is attached only after the
            // views are set.
            setActionBarHeaderToText(getSlideTitle(startPos));
        }
        setActionBarTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    private void shareClick() {
        if (slideShowView != null && slideShowView.getSlideMediaItem() != null) {
            // Shares the whole slideshow item, not the current slide.
            SharePopup sp = new SharePopup(slideView, new ShareableNewsItem(slideShowItem));
            sp.onCreate();
            sp.showAtLocation(slideView, Gravity.CENTER, 0, 0);
        }
    }

    private void showChrome() {
        showActionBar();
        slideShowView.setCaptionsVisible(true);
    }

    private void startPlayTask() {
        isPlaying = true;
        // A zero delay makes the first advance happen on the next loop pass, then every 3000 ms.
        handler.postDelayed(nextSlideRunnable, 0);
    }

    private void stopPlayTask() {
        isPlaying = false;
        // Removes any pending advance, so no slide changes after the flag is cleared.
        handler.removeCallbacks(nextSlideRunnable);
    }

    private void updateSavedIconForCurrentItem() {
        if (slideShowItem != null) {
            // Tied to the pause lifetime, so the lookup is cancelled if the activity pauses first.
            untilPauseOrSaveInstance(modelStore.isSaved(slideShowItem.getId()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<Boolean>("splitBarReadSaved") {
                        @Override
                        public void onNext(Boolean isSaved) {
                            setStorySavedIcon(isSaved);
                        }
                    }));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root content view; the slideshow, the share popup and click handling all attach to it.
        slideView = (ViewGroup) findViewById(android.R.id.content);

        String id = getIntent().getDataString();
        String hostId = getIntent().getStringExtra("extra.hostid");
        startPos = getIntent().getIntExtra("extra.startPos", 0);

        // With no data id nothing is loaded and setup never runs.
        if (id != null) {
            untilDestroy(modelStore.getMediaItem(hostId, id).flatMap(new Func1<NewsItem, Observable<NewsItemContent>>() {
                @Override
                public Observable<NewsItemContent> call(NewsItem newsItem) {
                    // Stored here, ahead of setup, so setup and later menu actions can read it.
                    slideShowItem = newsItem;
                    if (newsItem instanceof NewsItemResponse.Entry) {
                        NewsItemResponse.Entry entry = (NewsItemResponse.Entry) newsItem;
                        // An Entry already carries its media list, so it is wrapped in content
                        // with empty text and no further fetch.
                        NewsItemContent itemContent = new NewsItemContent("", "", null, entry.getMediaList());
                        return Observable.just(itemContent);
                    } else {
                        return modelStore.getContent(slideShowItem.getId());
                    }
                }
            }).map(new Func1<NewsItemContent, List<? extends NewsItem>>() {
                @Override
                public List<? extends NewsItem> call(NewsItemContent newsItemContent) {
                    return newsItemContent.getMediaList();
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<List<? extends NewsItem>>("SlideshowActivity:onCreate") {
                        @Override
                        public void onNext(List newsItems) {
                            // Stores the raw list; setup uses it along with slideShowItem, which
                            // was set earlier in the chain.
                            slideItems = newsItems;
                            setup();
                        }
                    }));
        }
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.slideshow, menu);
        menuItemPlay = menu.findItem(R.id.menu_play);
        menuItemPause = menu.findItem(R.id.menu_pause);
        menuItemSaveItem = menu.findItem(R.id.menu_save_item);
        menuItemUnsaveItem = menu.findItem(R.id.menu_unsave_item);

        // Icons are tinted white to match the white header text set in setup.
        ImageUtilsKt.tintMenuIcons(menu, ContextCompat.getColor(this, android.R.color.white));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        // Play starts the loop and swaps the menu to show pause; pause does the reverse.
        if (item.getItemId() == R.id.menu_play) {
            startPlayTask();
            setPlayVisible(false);
        } else if (item.getItemId() == R.id.menu_pause) {
            stopPlayTask();
            setPlayVisible(true);
        } else if (item.getItemId() == R.id.menu_share) {
            shareClick();
        } else if (item.getItemId() == R.id.menu_save_item) {
            eventTracker.trackEventSave();
            setStorySaved(true);
        } else if (item.getItemId() == R.id.menu_unsave_item) {
            eventTracker.trackEventUnSave();
            setStorySaved(false);
        } else {
            // Other items go to the base class, where the home button finishes the activity.
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    protected void onPause() {
        // stop advancing slides
        handler.removeCallbacks(nextSlideRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume advancing slides if playback was on
        if (isPlaying && nextSlideRunnable != null) {
            // Waits a full interval rather than advancing at once on resume.
            handler.postDelayed(nextSlideRunnable, 3000);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshes the save icons from the store every time the menu is prepared.
        updateSavedIconForCurrentItem();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.slideshow);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    }
}
