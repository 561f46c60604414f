/*
 * Shows a section's stories as two lists built over one shared swatch list: an optional enlarged
 * "magnifier" list and a browser list below it. Sliding a split bar reveals a video player, and a
 * story reader view can appear over the lists. A drawer choice, a search, the Saved or History
 * menu items, or a model update event each follows the same reload pattern. That pattern cancels
 * `loadSectionTask`, unbinds both adapters, refills `swatchesStories` in `doInBackground` and
 * rebinds on the UI thread in `onPostExecute`. The split position lives in the shared
 * `GlobalVals.snappedPosition` and is changed only through `snapToTop` and `snapToMiddle`, which
 * animate the bar's top margin. `findViews` must run before the other setup steps in `onCreate`,
 * because they dereference the views it looks up.
 */
package com.brarelia.newsappcommon.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adapters.StoriesMultiSectionsAdapter;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.HelpHintDataEvent;
import com.brarelia.newsappcommon.busevents.SectionChangeEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.busevents.TileChangeEvent;
import com.brarelia.newsappcommon.chromecast.ChromecastManager;
import com.brarelia.newsappcommon.interfaces.NewsItemViewer;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.Favourites;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;
import com.brarelia.newsappcommon.utils.ViewSizer;
import com.brarelia.newsappcommon.views.CalloutPopup;
import com.brarelia.newsappcommon.views.HelpHintOverlay;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.LayoutChooser;
import com.brarelia.newsappcommon.views.MoceanAdView;
import com.brarelia.newsappcommon.views.SharePopup;
import com.brarelia.newsappcommon.views.SplitScreenPosition;
import com.brarelia.newsappcommon.views.StoryDetailsReaderView;
import com.brarelia.newsappcommon.views.StoryDetailsReaderViewPhone;
import com.brarelia.newsappcommon.views.SynchListView;
import com.brarelia.newsappcommon.views.TextSizer;
import com.brarelia.newsappcommon.views.VideoPlayerControl;
import com.brarelia.newsappcommon.views.VideoPlayerControlPhone;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class MagnifiedListActivity extends NBCLeftDrawerActivity implements NewsItemViewer {
	/**
	 * Static preferences, read by `setupCCButton` to decide the closed-caption menu title from
	 * "VideoCaptionsEnabled" (default false).
	 */
	protected static SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();
	/**
	 * Static, so the last title chosen by a menu handler, search or `hideDetails` outlives this
	 * instance and is reapplied in `onCreate`; `fadeInLists` compares it with "Saved" whenever the
	 * list is empty.
	 */
	protected static String actionBarTitle = null;
	/**
	 * Sentinel for "not found" in the section lookup of `hideDetails`, and passed to
	 * `player.setClips` when a playlist is queued.
	 */
	private static final int NO_POSITION = -1;

	/**
	 * Set to 500 in `setupValues`. It is the duration of unflung split animations and overlay
	 * fades, and the delay before the options menu is rebuilt after a snap.
	 */
	protected int animDuration;
	/**
	 * The menu item fields below are cached in `onPrepareOptionsMenu` and stay null until the menu
	 * has been prepared, so every writer checks them first.
	 */
	private MenuItem menuItemRemoveFavorite;
	private MenuItem menuItemSaveFavorite;
	protected MenuItem menuItemCC;
	private MenuItem menuSplitOpen;

	/*
	 * VIEWS
	 */
	protected ViewGroup listsContainer;
	/**
	 * The full story list. Its adapter offset is 1 while the magnifier is shown and 0 otherwise
	 * (see `showMagnifier`, `hideMagnifier`, `resetStoryBrowserAdapter`).
	 */
	protected AdapterView storyBrowser;
	/**
	 * Every use in this class checks this for null before touching it, so the lists, reloads and
	 * snaps also work without a magnifier list.
	 */
	protected SynchListView listViewMagnifier;
	protected View listProgressBar;
	protected View noStories;
	protected View magnifierOverlay;
	private ViewGroup topPane;
	private View coverTileOverlay;

	/**
	 * Static flag set by `hideMagnifier` and cleared by `showMagnifier`. It decides whether
	 * `onResume` and `onPause` register the lists for scroll syncing, and whether `snapToTop`
	 * restores the browser offset.
	 */
	private static boolean noMagnifier = false;
	protected ViewGroup adView;
	protected ViewGroup splitBar;
	protected ViewGroup splitBarContents;
	protected DrawerLayout drawerLayout;
	protected ActionBarDrawerToggle leftDrawerToggle;
	protected ViewGroup leftDrawer;
	protected ViewGroup rightDrawer;
	private View searchOverlay;
	private HelpHintOverlay helpHintOverlay;
	private TextView helpHintText;
	protected View root;
	private ImageView splitMenuClose;
	private ImageView splitBarShare;
	private ImageView splitBarOverflow;
	private ImageView splitMenuSaveFavorite;
	private ImageView splitMenuRemoveFavorite;
	private TextView splitMenuTitle;
	private ImageView splitMenuLogo;
	/*
	 * STORY READER VIEW
	 */
	protected StoryDetailsReaderView detailsView;
	/*
	 * ADAPTERS
	 */
	protected StoriesMultiSectionsAdapter magnifierAdapter;
	protected BaseAdapter storyBrowserAdapter;

	/**
	 * The one story list read by both adapters and the reader view. Background tasks clear and
	 * refill it while the UI thread may be iterating, and the copy-on-write list gives readers a
	 * snapshot instead of a concurrent-modification failure.
	 */
	protected CopyOnWriteArrayList<NewsItemSwatch> swatchesStories = new CopyOnWriteArrayList<NewsItemSwatch>();
	/*
	 * TASKS
	 */
	private AsyncTask<Void, Void, Void> loadSectionTask;
	/**
	 * Registered in `onResume` and unregistered in `onPause`, so favourite-icon refreshes arrive
	 * only while the activity is in the foreground.
	 */
	private MagnifierChangeReceiver magnifierChangeReceiver = new MagnifierChangeReceiver();
	protected ThumbnailFactory thumbnailFactory = new ImageViewThumbnailFactory();
	private ShareActionProvider shareActionProvider;
	/**
	 * True while a menu-triggered reload posted through `handler` is running.
	 * `onSectionUpdateEvent` skips its own reload while it is set, so two tasks do not refill the
	 * list at once.
	 */
	private boolean hasHandlerSectionLoadTask = false;
	/**
	 * When true, the end of a split animation leaves the action bar items hidden instead of
	 * showing them again.
	 */
	protected boolean lockActionBarButtons = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI looper.
	 */
	protected Handler handler = new Handler();

	protected int quarterY;
	/**
	 * Target top margin of the split bar for the middle snap. It stays `Integer.MAX_VALUE` until
	 * `setSnapPoints` computes it after the first layout.
	 */
	protected int midY = Integer.MAX_VALUE;

    private ImageView foot;
	private TextSizer textSizer;
	protected LayoutChooser layoutChooser;
	protected VideoPlayerControl player;
	protected boolean loadComplete = false;
	/**
	 * Set true on the first snap to the split position and false in `onDestroy`; while false, the
	 * "split open" menu item is hidden.
	 */
	protected boolean splitOpened = false;

	/**
	 * Last favourite state shown, so `setActionBarButtonsVisible` can restore the right save or
	 * remove icon after hiding all items.
	 */
	private boolean setAsSaved = false;

	protected Model model = new Model();

	protected MoceanAdView moceanAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps below run in dependency order: views are looked up before adapters, lists,
		// title, search and ads use them.
		super.onCreate(savedInstanceState);

        // Give ChromecastManager the Activity that is using it and subscribe to the event bus
        ChromecastManager.getInstance().setActivityContext(this);
        // Registers the `@Subscribe` handlers of this class (help hints, ads, section updates);
        // `onDestroy` unregisters it.
        NBCApplication.getEventBus().register(this);

		setContentView(R.layout.list_with_magnifier);
        setActionBarIcon(R.drawable.logo_blank);

		// Shows the network error dialog when there is no active network, but setup continues
		// either way.
		checkNetwork();

		findViews();

		// Passing true defers measuring until the first global layout, when the root has real
		// sizes for `setSnapPoints`.
		measureParamsAndHandle(true);

		setupValues();
		// Starts the first background load, so it must come before `setupLists`, which checks that
		// task's status.
		setupAdapters();
		setupSplit();

		setupLists();

		// Needs the split bar title and logo views found by `findViews`; a null or empty title is
		// ignored.
		setActionBarTitle(actionBarTitle);

        setupSearch();
        // Must precede `onResume`, whose `updateAd` call uses the `MoceanAdView` created here.
        setupAd();
        setupLeftDrawerData();
        setupLeftActionBarToggle();
        setupTextSizer();
        setupLayoutChooser();
        setActionBarIconVisibility(false);
        setupAnimatedLogo();


		ActivityTasks.checkForUpdate(this);
	}

    /**
     * Builds the text-size panel over its layout view. `onDestroy` unregisters it from events, so
     * this must have run first.
     */
    private void setupTextSizer()
    {
    	textSizer = new TextSizer();
    	View layout = findViewById(R.id.textSizer);
    	textSizer.init(layout);
    }

    public void hideTextSizer()
    {
        if (textSizer != null)
            textSizer.hide();
    }

    private void setupLayoutChooser()
    {
        layoutChooser = new LayoutChooser();
        View layout = findViewById(R.id.layoutChooser);
        layoutChooser.init(layout);
    }

    public void hideLayoutChooser()
    {
        if (layoutChooser != null)
            layoutChooser.hide();
    }

    /**
     * Updates the hint text on every event, but starts the fade-in only when the overlay is not
     * already visible. The finger gesture animation starts when the fade ends, so repeated events
     * do not restart it.
     */
    @Subscribe
    public void onShowHelpHint(final HelpHintDataEvent event)
    {
        if (helpHintText != null)
            helpHintText.setText(event.helpText);
        if ((helpHintOverlay != null) && (helpHintOverlay.getVisibility() != View.VISIBLE))
        {
            helpHintOverlay.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in);
            fadeIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    showHintAnimation(event);
                }
            });
            helpHintOverlay.startAnimation(fadeIn);
        }
    }

    @Subscribe
    public void adUpdate(AdUpdateEvent event) {
        int preRollId = event.getPreRollId();
        if(event.getIsCompanion()) {
            String adCat = "";
            if (event.getNewsItem() != null) {
                adCat += event.getNewsItem().getSectionName(true);
            }

            if (preRollId != 0) {
                moceanAdView.loadCompanionAd(preRollId, adCat, "Video_Companion");
            } else {
                moceanAdView.loadAd(adCat, "Video_Companion");
            }
        } else {
            updateAd(event.getNewsItem());
        }
    }


    /**
     * Places the hole at the target view's centre plus the event's offsets. A radius of -1 keeps
     * the overlay's current radius. The gesture name is matched ignoring case, and an unrecognised
     * name shows the hole with no finger animation.
     */
    private void showHintAnimation(HelpHintDataEvent event)
    {
        helpHintOverlay.setHoleCenter(event.viewCenterX + event.xOffset, event.viewCenterY + event.yOffset);
        if (event.holeRadius != -1)
            helpHintOverlay.setHoleRadius(event.holeRadius);
        if (event.gesture.compareToIgnoreCase("LongPress") == 0)
        {
            helpHintOverlay.animateFingerLongPress(this);
        }
        else if (event.gesture.compareToIgnoreCase("SingleTap") == 0)
        {
            helpHintOverlay.animateFingerSinglePress(this);
        }
        else if (event.gesture.compareToIgnoreCase("DoubleTap") == 0)
        {
            helpHintOverlay.animateFingerDoubleTap(this);
        }
        else if (event.gesture.compareToIgnoreCase("LeftBezelSwipe") == 0)
        {
            helpHintOverlay.animateFingerDragRightToLeft(this);
        }
    }

    /**
     * Storing the new intent lets the `processIntent` call in the following `onResume` see its
     * extras.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Handles at most one launch extra per call, in this priority order: title, originalId,
     * sectionId with position, then numeric id. Each handled extra is removed so a later resume
     * does not act on it again.
     */
    private void processIntent()
    {
        if (getIntent().hasExtra("title"))
        {
            showNoNotificationUrlDialog(getIntent().getExtras().getString("title"));
            getIntent().removeExtra("title");
        }
        else
        if (getIntent().hasExtra("originalId"))
        {
            loadNewsItem(getIntent().getExtras().getString("originalId"));
            getIntent().removeExtra("originalId");
        }
        else if (getIntent().hasExtra("sectionId"))
        {
            // Reads "position" together with "sectionId"; `goToStoryDetails` does nothing when the
            // story list is still empty.
            goToStoryDetails(getIntent().getExtras().getInt("sectionId"), getIntent().getExtras().getInt("position"));
            getIntent().removeExtra("sectionId");
            getIntent().removeExtra("position");
        }
        else if (getIntent().hasExtra("id"))
        {
            loadNewsItem(Integer.valueOf(getIntent().getExtras().getInt("id")));
            getIntent().removeExtra("id");
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Makes this activity the application's current news item viewer until `onPause` clears
		// it.
		NBCApplication.getInstance().setNewsItemViewer(this);

		IntentFilter filter = new IntentFilter(MagnifierChangeReceiver.ACTION);
		registerReceiver(magnifierChangeReceiver, filter);

		// While the magnifier is shown, both lists subscribe to the bus and are marked as
		// companions so their scrolling stays linked. Otherwise the magnifier list is hidden.
		if (!noMagnifier) {
			if (storyBrowser != null) {
				NBCApplication.getEventBus().register(storyBrowser);
			}
			if (listViewMagnifier != null) {
				NBCApplication.getEventBus().register(listViewMagnifier);
			}

			if (storyBrowser != null && storyBrowser instanceof SynchListView)
				((SynchListView) storyBrowser).setHasCompanion(true);
			if (listViewMagnifier != null)
				listViewMagnifier.setHasCompanion(true);
		} else {
			if (listViewMagnifier != null) {
				listViewMagnifier.setVisibility(View.GONE);
			}
		}

		if (storyBrowserAdapter != null) {
			storyBrowserAdapter.notifyDataSetChanged();
        }
		if (listViewMagnifier != null)
			magnifierAdapter.notifyDataSetChanged();

		if (detailsView != null)
			detailsView.onResume();

        if (player != null)
            player.onResume();

        // Page-view tracking and the adhesion ad refresh happen only when the cover lists are
        // visible, meaning no reader is open.
        if (detailsView == null || detailsView.isHidden()) {
            try {
                EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
                opts.pageType = "cover";
                opts.pageBrand = NBCApplication.getInstance().getAppVals().getAnalyticsPageBrand();
                opts.pageSection = EventTracker.getPageSectionById(GlobalVals.selectedSectionId);
                EventTracker.trackPageView(opts);
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
        }
		// Runs after the viewer registration above, because the handled extras open stories or
		// videos through this activity.
		processIntent();
        // If a model load is already running, the logo animation starts as it would on a fresh
        // load; otherwise the updating indicator is hidden.
        if (ModelLoader.isExecuting()) {
            onModelLoadBegin();
        }
        else
        {
            loadComplete = true;
            setActionBarUpdatingVisibility(View.GONE, false);
        }

        ChromecastManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		NBCApplication.getInstance().setNewsItemViewer(null);

		// `unregisterReceiver` throws when the receiver is not registered, so the exception is
		// caught and printed instead of ending the pause.
		try {
			unregisterReceiver(magnifierChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Mirrors `onResume`: the lists stop syncing while the activity is not in the foreground.
		if (!noMagnifier && storyBrowser != null)
			NBCApplication.getEventBus().unregister(storyBrowser);
		if (!noMagnifier && listViewMagnifier != null)
			NBCApplication.getEventBus().unregister(listViewMagnifier);
		if (storyBrowser != null && storyBrowser instanceof SynchListView)
			((SynchListView) storyBrowser).setHasCompanion(false);
		if (listViewMagnifier != null)
			listViewMagnifier.setHasCompanion(false);

		if (detailsView != null)
			detailsView.onPause();
        if (animatedLogo != null)
        {
          animatedLogo.stopAnimation(false);
        }

        if (player != null)
            player.onPause();

        // Chromecast is paused only when the activity is finishing, not on an ordinary pause.
        if (isFinishing())
            ChromecastManager.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        splitOpened = false;

		WebViewFactory.onDestroy();

        // `textSizer` is created in `onCreate`, so it is non-null here.
        textSizer.unregisterFromEvents();

		if (detailsView != null)
			detailsView.onDestroy();

        if (player != null)
            player.onDestroy();

        NBCApplication.getEventBus().unregister(this);
	}

	/**
	 * Looks up every view field used by later setup. Most results are cast without checks, so the
	 * layout must contain these ids with matching view types.
	 */
	protected void findViews() {
		storyBrowser = (AdapterView) findViewById(R.id.listViewBrowser);
		listsContainer = (ViewGroup) findViewById(R.id.listsContainer);
        player = (VideoPlayerControl) findViewById(R.id.videoControl);
		noStories = findViewById(R.id.noStories);
		
		// Catching `NoSuchFieldError` lets setup continue when the close button's resource id is
		// absent at runtime; `setupSplit` then skips its listener.
		try {
			splitMenuClose = (ImageView) findViewById(R.id.splitBar_menu_close);
		} catch (NoSuchFieldError ex) {
		}

		topPane = (ViewGroup) findViewById(R.id.topPane);
		adView = (ViewGroup) findViewById(R.id.ad);

		listProgressBar = findViewById(R.id.listProgressBar);

		searchOverlay = findViewById(R.id.searchOverlay);

		splitBar = (ViewGroup) findViewById(R.id.splitBar);
		splitBarContents = (ViewGroup) findViewById(R.id.splitBarContents);
		// The split bar buttons are searched only within `splitBarContents`.
		splitBarShare = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_share);
		splitBarOverflow = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_overflow);
        splitMenuTitle = (TextView) splitBarContents.findViewById(R.id.title);
        splitMenuLogo = (ImageView) splitBarContents.findViewById(R.id.logo);
		splitMenuSaveFavorite = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_save_favorite);
		splitMenuRemoveFavorite = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_remove_favorite);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		leftDrawer = (ViewGroup) findViewById(R.id.left_drawer);
		rightDrawer = (ViewGroup) findViewById(R.id.right_drawer);

        helpHintOverlay = (HelpHintOverlay) findViewById(R.id.helpHintOverlay);
        helpHintText = (TextView) findViewById(R.id.helpHintText);
		root = findViewById(R.id.root);

        coverTileOverlay = findViewById(R.id.coverTileOverlay);

        // Hands the video control to the Chromecast manager so casting can act on it.
        ChromecastManager.getInstance().setPlayer(player);
	}

	protected void setupAdapters() {
		// Magnified cells are resized on bind to the global magnifier height, and their title
		// block to the magnifier title height when the cell has one.
		ViewSizer viewSizer = new ViewSizer() {
			@Override
			public void resize(View view) {
				view.getLayoutParams().height = (int) GlobalVals.magnifierHeight;

				View titleLayout = view.findViewById(R.id.gridItemTitleLayout);
				if (titleLayout != null)
					titleLayout.getLayoutParams().height = (int) GlobalVals.magnifierTitleHeight;
			}
		};

		// Both adapters wrap the same `swatchesStories` list, so one refill updates both.
		storyBrowserAdapter = new StoriesMultiSectionsAdapter(R.layout.cell_standard,
				swatchesStories);
		magnifierAdapter = new StoriesMultiSectionsAdapter(R.layout.cell_magnified,
				viewSizer, swatchesStories);

		// The first load fills the list only when it is empty. The "cover" section gets the mixed
		// cover stories, and other sections get their own stories. The adapters are bound and the
		// spinner hidden in `onPostExecute`.
		loadSectionTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (swatchesStories.isEmpty()) {
					if (GlobalVals.selectedSectionId == DataHelpers.toNewsItemId("cover")) {
						model.addStoriesForCoverMix(swatchesStories);
					} else {
						model.addStoriesFromSectionId(swatchesStories, GlobalVals.selectedSectionId);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (listProgressBar != null)
					listProgressBar.setVisibility(View.GONE);

				bindListAdapters();
			}
		}.execute();
	}

	private void checkNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo == null)
			baseActivityHelper.showNetworkErrorDialog();
	}

	/**
	 * Returns the reader's story while a reader is shown. Otherwise it returns the first magnifier
	 * row whose window y is positive. For example, with first visible position 4, row 0 at y -30
	 * and row 1 at y 120, the result is the item at position 5. Returns null when neither list
	 * yields a story.
	 */
	private NewsItemSwatch getCurrentStory() {
		NewsItemSwatch item = null;

		if (detailsView != null && !detailsView.isHidden()) {
			item = new NewsItemSwatch(detailsView.getSelectedStory());
		} else {
			if (magnifierAdapter != null && listViewMagnifier != null) {
				for (int i = 0; i < listViewMagnifier.getChildCount(); i++) {
					View child = listViewMagnifier.getChildAt(i);
					int[] location = { 0, 0 };
					child.getLocationInWindow(location);
					if (location[1] > 0) {
						item = (NewsItemSwatch) magnifierAdapter.getItem(listViewMagnifier
								.getFirstVisiblePosition() + i);
						break;
					}
				}
			}
		}

		return item;
	}

	private void shareStoryClick() {
		NewsItemSwatch item = getCurrentStory();

		if (item != null) {
			// The popup is created and shown centred over the root view.
			SharePopup popup = new SharePopup(root, item);
			popup.onCreate();
			popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}

	private void overflowClick() {
		baseActivityHelper.showOverflow(textSizer);
	}

    private void shareVideoPlayerClick()
    {
        // Wraps the player's current video in a swatch for the share popup.
        NewsItemSwatch item = new NewsItemSwatch(player.getCurrentVideo());
        if (item != null)
        {
            SharePopup popup = new SharePopup(root, item);
            popup.onCreate();
            popup.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated while search is shown. Otherwise the split-open menu is used when
		// the split is not snapped to the top, and the general menu when it is. The menu is stored
		// either way.
		if (!baseActivityHelper.getActionBarHelper().isSearchShown()) {
			if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP)
				getMenuInflater().inflate(R.menu.menu_phone_split_open, menu);
			else
				getMenuInflater().inflate(R.menu.menu_general, menu);
		}

		setMainMenu(menu);

        setupChromecast(menu);

		return true;
	}

    protected void setupChromecast(Menu menu)
    {
       ChromecastManager.getInstance().setupChromecast(menu);
    }

	/**
	 * Caches the favourite, caption and split-open items for later updates and hands the menu to
	 * the reader view. The favourite icon reflects the playing video while the split is open, or
	 * the current story while snapped to the top.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menuItemSaveFavorite = menu.findItem(R.id.menu_save_favorite);
		menuItemRemoveFavorite = menu.findItem(R.id.menu_remove_favorite);
		menuItemCC = menu.findItem(R.id.menu_cc);
		if (detailsView != null)
			detailsView.setMenu(menu);

		try {
			menuSplitOpen = menu.findItem(R.id.menu_split_open);
		} catch (NoSuchFieldError ex) {
		}
		
		if (!splitOpened) {
			if (menuSplitOpen != null)
				menuSplitOpen.setVisible(false);
		}

		if (menuItemCC != null) {

			// Closed captions are hidden before Jelly Bean; from Jelly Bean on, the item's title
			// shows whether captions are on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				menuItemCC.setVisible(false);
			} else {
                setupCCButton();
			}
		}

		if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
            if (player.getCurrentVideo() != null)
            {
                NewsItemSwatch actionBarItem = new NewsItemSwatch(player.getCurrentVideo());
                setFavouriteIcon(model.getFavourites().isFavourite(actionBarItem.id));
            }
		} else {
			NewsItemSwatch splitBarItem = getCurrentStory();
			if (splitBarItem != null)
				setFavouriteIcon(model.getFavourites().isFavourite(splitBarItem.id));
		}

		return super.onPrepareOptionsMenu(menu);
	}

    protected void setupCCButton()
    {
        if (prefs.getBoolean("VideoCaptionsEnabled",
                false)) {
            menuItemCC.setTitle(getResources().getString(R.string.closed_captions_on));
        } else {
            menuItemCC.setTitle(getResources().getString(R.string.closed_captions_off));
        }
    }

	/**
	 * A true argument waits 500 ms before closing all drawers, which lets drawer-triggered UI
	 * changes start first. Even a 0 ms delay runs after the current message.
	 */
	protected void closeLeftDrawer(boolean delayed) {
		if (drawerLayout != null) {
			drawerLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					drawerLayout.closeDrawers();
				}
			}, delayed ? 500 : 0);
		}
	}

	protected void toggleLeftDrawer() {
		if (drawerLayout != null && leftDrawer != null) {
			if (drawerLayout.isDrawerOpen(leftDrawer))
				drawerLayout.closeDrawer(leftDrawer);
			else
				drawerLayout.openDrawer(leftDrawer);
		}
	}

	protected void toggleRightDrawer() {
		if (drawerLayout != null && rightDrawer != null) {
			if (drawerLayout.isDrawerOpen(rightDrawer))
				drawerLayout.closeDrawer(rightDrawer);
			else
				drawerLayout.openDrawer(rightDrawer);
		}
	}

	protected boolean isLeftDrawerOpen() {
		if (drawerLayout != null && leftDrawer != null) {
			return drawerLayout.isDrawerOpen(leftDrawer);
		}

		return false;
	}

	protected boolean isRightDrawerOpen() {
		if (drawerLayout != null && rightDrawer != null) {
			return drawerLayout.isDrawerOpen(rightDrawer);
		}
		
		return false;
	}

	/**
	 * Home first tries to dismiss search and only acts as the home button when nothing was
	 * dismissed. Favourite and share actions target the current story when snapped to the top, and
	 * the playing video otherwise. Every other item falls through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			if (!baseActivityHelper.getActionBarHelper().getSearchView().dismissSearch()) {
				doHomeButtonPress();
			}
		} else {
			if (menuItem.getItemId() == R.id.menu_save_favorite) {
				if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
					setStoryAsFave(true);
				} else {
					setVideoAsFave(true);
				}
				setFavouriteIcon(true);
			} else if (menuItem.getItemId() == R.id.menu_remove_favorite) {
				if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
					setStoryAsFave(false);
				} else {
					setVideoAsFave(false);
				}
				setFavouriteIcon(false);
			} else if (menuItem.getItemId() == R.id.menu_share) {
				if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
					shareStoryClick();
				} else {
					shareVideoPlayerClick();
				}
			} else if (menuItem.getItemId() == R.id.menu_cc) {
                // Captions are toggled globally, and the menu title is refreshed only where the
                // item is shown (Jelly Bean and later).
                VideoPlayerHelper.toggleCaptions();
				if (menuItemCC != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setupCCButton();
					}
				}
			} else if (menuItem.getItemId() == R.id.menu_search) {
				baseActivityHelper.getActionBarHelper().showSearch();
			} else if (menuItem.getItemId() == R.id.menu_split_open) {
				snapToMiddle(false, true);
			} else if (menuItem.getItemId() == R.id.menu_text_sizer) {
                textSizer.toggle();
			} else if (menuItem.getItemId() == R.id.menu_overflow) {
				closeLeftDrawer(false);
			}

			return super.onOptionsItemSelected(menuItem);
		}

		return true;
	}

	/**
	 * Closes an open reader; otherwise opens or closes the left drawer. The text sizer and layout
	 * chooser are hidden in both cases.
	 */
	protected void doHomeButtonPress() {
		if (detailsView != null && !detailsView.isHidden()) {
			hideDetails();
		} else {
			toggleLeftDrawer();
		}

        if (textSizer != null)
            textSizer.hide();
        if (layoutChooser != null)
            layoutChooser.hide();
	}

	/**
	 * The drawer toggle rebuilds the menu on open and close, shows the drawer container only while
	 * it is open, and forwards slide offsets to `doOnDrawerSlide`. A title tap behaves like the
	 * home button.
	 */
	private void setupLeftActionBarToggle() {
		if (drawerLayout != null) {
			leftDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
					R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

				@Override
				public void onDrawerClosed(View view) {
					ActivityCompat.invalidateOptionsMenu(MagnifiedListActivity.this);
					leftDrawer.setVisibility(View.GONE);
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					ActivityCompat.invalidateOptionsMenu(MagnifiedListActivity.this);
					EventTracker.trackEventMenuOpen();
					leftDrawer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					doOnDrawerSlide(slideOffset);
				}
			};

			drawerLayout.setDrawerListener(leftDrawerToggle);
		}
		setTitleClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel search if it's up
				if (!baseActivityHelper.getActionBarHelper().getSearchView().dismissSearch()) {
					doHomeButtonPress();
				}
			}
		});
	}

	/**
	 * Hook for subclasses; the slide offset runs from 0 (closed) to 1 (open).
	 */
	protected void doOnDrawerSlide(float slideOffset) {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing after restore makes the drawer indicator match the drawer's current open state.
		super.onPostCreate(savedInstanceState);
		if (leftDrawerToggle != null)
			leftDrawerToggle.syncState();
	}

	/**
	 * Does nothing until the menu items are cached. It shows exactly one of save or remove and
	 * records the state for `setActionBarButtonsVisible`.
	 */
	private void setFavouriteIcon(boolean setAsSaved) {
		if (menuItemSaveFavorite != null) {
			if (setAsSaved) {
				menuItemSaveFavorite.setVisible(false);
				menuItemRemoveFavorite.setVisible(true);
			} else {
				menuItemSaveFavorite.setVisible(true);
				menuItemRemoveFavorite.setVisible(false);
			}

			this.setAsSaved = setAsSaved;
		}
	}

	/**
	 * Split bar version of the favourite toggle; it also updates the shared `setAsSaved` state.
	 */
	private void setSplitFavouriteIcon(boolean setAsSaved) {
		if (setAsSaved) {
			splitMenuSaveFavorite.setVisibility(View.GONE);
			splitMenuRemoveFavorite.setVisibility(View.VISIBLE);
		} else {
			splitMenuSaveFavorite.setVisibility(View.VISIBLE);
			splitMenuRemoveFavorite.setVisibility(View.GONE);
		}

		this.setAsSaved = setAsSaved;
	}

	/**
	 * Adds or removes the current story's id in favourites and shows a toast. With no current
	 * story, nothing happens.
	 */
	private void setStoryAsFave(boolean isFave) {
		NewsItemSwatch item = getCurrentStory();
		Favourites faves = model.getFavourites();

		if (item != null) {
			if (isFave) {
				faves.addFavorite(item.id);
			} else {
				faves.removeFavorite(item.id);
			}
			ShareUtils.showSavedToastInMagnifier(isFave, this);
		}
	}

	/**
	 * Same as the story version, but for the player's current video, with no null check on the
	 * resulting swatch.
	 */
	private void setVideoAsFave(boolean isFave) {
		NewsItemSwatch item = new NewsItemSwatch(player.getCurrentVideo());
		Favourites faves = model.getFavourites();

		if (isFave) {
		    faves.addFavorite(item.id);
		} else {
            faves.removeFavorite(item.id);
		}
		ShareUtils.showSavedToastInMagnifier(isFave, this);
	}

	@Override
	public void onBackPressed() {

        // Posted before any other step, so the tile progress is cleared on every back press.
        TileChangeEvent tileChangeEvent = new TileChangeEvent();
        tileChangeEvent.showProgress = false;
        NBCApplication.getEventBus().post(tileChangeEvent);

        // Back closes the first open layer in this order: text sizer, layout chooser, left drawer,
        // help hint, search. Only when search was not dismissed does it move on to the split and
        // reader steps below.
        if ((textSizer != null) && (textSizer.isShown()))
        {
            textSizer.hide();
        }
        else        
        if ((layoutChooser != null) && (layoutChooser.isShown()))
        {
            layoutChooser.hide();
        }
        else
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(leftDrawer)))
        {
            drawerLayout.closeDrawers();
        }
        else
        if ((helpHintOverlay != null) && (helpHintOverlay.getVisibility() == View.VISIBLE))
        {
            helpHintOverlay.setVisibility(View.GONE);
        }
        else if (!baseActivityHelper.getActionBarHelper().getSearchView().dismissSearch()) {
            // In landscape with the split open, the split closes before the reader; in portrait,
            // the reader hides first. The activity finishes only when snapped to the top with no
            // reader shown.
            if ((GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP)
				&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				snapToTop(false, true);
			} else if (detailsView != null && !detailsView.isHidden()) {
				hideDetails();
			} else if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
				snapToTop(false, true);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Re-applies the orientation chrome and re-measures after a posted delay, so `setSnapPoints`
	 * reads the new root size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		root.requestLayout();
		adjustToOrientation(newConfig.orientation);
		measureParamsAndHandle(false);

		leftDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Not calling super also means the framework saves no view hierarchy state for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally saves no instance state
	}

	/**
	 * Portrait restores the action bar, split bar, ad, white background and drawer. Landscape goes
	 * fullscreen on black, hides the split bar and ad, locks the drawer closed and stops the logo
	 * animation.
	 */
	protected void adjustToOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            splitBar.setVisibility(View.VISIBLE);
			adView.setVisibility(View.VISIBLE);
			root.setBackgroundColor(getResources().getColor(android.R.color.white));
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (animatedLogo != null)
                animatedLogo.show();
		} else {
			getSupportActionBar().hide();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
            splitBar.setVisibility(View.INVISIBLE);
			adView.setVisibility(View.INVISIBLE);
			root.setBackgroundColor(getResources().getColor(android.R.color.black));
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerLayout.closeDrawers();
			if (animatedLogo != null)
				animatedLogo.stopAnimation(true);
		}
	}

	/**
	 * Routes by swatch: videos and slideshows are posted to run after the current frame, link-outs
	 * open the web activity, and plain stories open the lazily created reader. A null swatch does
	 * nothing.
	 */
	public void showDetails(int position, final NewsItemSwatch swatch) {
		if (swatch != null) {
			if (swatch.type == NewsItemType.video) {
				// make sure video player view running
				drawerLayout.post(new Runnable() {
					@Override
					public void run() {
						loadVideo(swatch.originalId, false);
					}
				});
			} else if (swatch.type == NewsItemType.slideshow) {
				// launch slideshow activity
				drawerLayout.post(new Runnable() {
					@Override
					public void run() {
						loadSlideShow(swatch.originalId, false);
					}
				});
			} else if (swatch.getLinkOut() != null) {
				// show link out in webview activity
				ActivityStarter.startStoryWebActivity(this, Uri.parse(swatch.getLinkOut()));
			} else {
				// show story
				if (detailsView == null)
					setupDetailsView();

				showSplitBarStoryButtons();
				detailsView.setHidden(false);
				detailsView.setSelected(position);
				detailsView.showStoryComponents();

                if (coverTileOverlay != null)
                {
                    coverTileOverlay.setBackgroundColor(Color.TRANSPARENT);
                    coverTileOverlay.invalidate();
                }

                NBCApplication.getEventBus().post(TextSizer.TextSizerContext.StoryText);

				// `setParams` on the reader runs after the next layout pass, when sizes are known.
				// The listener then removes itself so it runs once.
				ViewTreeObserver obs = root.getViewTreeObserver();
				obs.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						detailsView.setParams();

						ViewTreeObserver obs = root.getViewTreeObserver();
						obs.removeGlobalOnLayoutListener(this);
					}
				});
			}

			// Disabling the drawer indicator makes the home button read as "back" while the reader
			// is shown.
			if (leftDrawerToggle != null)
				leftDrawerToggle.setDrawerIndicatorEnabled(false);
		}
	}

	/**
	 * Marks the reader hidden at once but clears its components and re-shows the lists only when
	 * the fade ends. It then restores cover tracking, the ad, the title and the list positions.
	 * Does nothing if no reader was ever created.
	 */
	public void hideDetails() {
		if (detailsView != null) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.quick_fade_out);

			detailsView.setHidden(true);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					detailsView.hideStoryComponents(false);
					listsContainer.setVisibility(View.VISIBLE);
				}
			});

			detailsView.getRootView().startAnimation(fadeOut);

			hideSplitBarStoryButtons();

			try {
				EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
				opts.pageType = "cover";
				opts.pageBrand = NBCApplication.getInstance().getAppVals().getAnalyticsPageBrand();
				opts.pageSection = EventTracker.getPageSectionById(GlobalVals.selectedSectionId);
				EventTracker.trackPageView(opts);
			} catch (Exception e) {
				e.printStackTrace();
			}

			updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));

			leftDrawerToggle.setDrawerIndicatorEnabled(true);

			if (storyBrowserAdapter != null)
				storyBrowserAdapter.notifyDataSetChanged();
			if (magnifierAdapter != null)
				magnifierAdapter.notifyDataSetChanged();

			int position = NO_POSITION;

			// Finds the selected section's index among cached sections; the same search then runs
			// over playlists when the sections did not contain it.
			CopyOnWriteArrayList<NewsItemSwatch> sections = model
					.getSwatchesByTypeCached(NewsItemType.section);
			if (sections != null) {
				for (int i = 0; i < sections.size(); i++) {
					NewsItemSwatch section = sections.get(i);
					if (section.id == GlobalVals.selectedSectionId) {
						position = i;
						break;
					}
				}
			}
			if (position == NO_POSITION) {
				sections = model.getSwatchesByTypeCached(NewsItemType.playlist);
			}

			if (sections != null) {
				for (int i = 0; i < sections.size(); i++) {
					NewsItemSwatch section = sections.get(i);
					if (section.id == GlobalVals.selectedSectionId) {
						position = i;
						break;
					}
				}
			}

			// Saved, History and Search map to fixed titles. Other ids take the found swatch's
			// title, and if no swatch is found the previous title is kept.
			if (GlobalVals.selectedSectionId == GlobalVals.SAVED_SECTION_ID)
				actionBarTitle = "Saved";
			else if (GlobalVals.selectedSectionId == GlobalVals.HISTORY_SECTION_ID)
				actionBarTitle = "History";
			else if (GlobalVals.selectedSectionId == GlobalVals.SEARCH_SECTION_ID)
				actionBarTitle = "Search";
			else if (sections != null && position != NO_POSITION && position < sections.size()
					&& sections.get(position) != null) {
				actionBarTitle = sections.get(position).title;
			}

			setActionBarTitle(actionBarTitle);

			// Scrolls each list to the story the reader last showed, only when that index fits
			// inside the list.
			if (storyBrowser != null && detailsView.getSelectedPosition() < storyBrowser.getCount()) {
				storyBrowser.setSelection(detailsView.getSelectedPosition());
			}
			if (listViewMagnifier != null
					&& detailsView.getSelectedPosition() < listViewMagnifier.getCount()) {
				listViewMagnifier.setSelection(detailsView.getSelectedPosition());
			}

            NBCApplication.getEventBus().post(TextSizer.TextSizerContext.TitleText);
		}
	}

	private void showSplitBarStoryButtons() {
		splitBarShare.setVisibility(View.VISIBLE);
		splitMenuSaveFavorite.setVisibility(View.VISIBLE);
	}

	private void hideSplitBarStoryButtons() {
		splitBarShare.setVisibility(View.GONE);
		splitMenuSaveFavorite.setVisibility(View.GONE);
		splitMenuRemoveFavorite.setVisibility(View.GONE);
	}

	/**
	 * Creates the phone reader over the shared story list and gives it the current main menu.
	 */
	protected void setupDetailsView() {
		detailsView = new StoryDetailsReaderViewPhone(root, this, 0, 0, swatchesStories,
				thumbnailFactory);
		detailsView.setMenu(getMainMenu());
	}

	private void setupValues() {
		animDuration = 500;

		// The "Top Stories" title for the cover also makes `setActionBarTitle` show the logo
		// instead of text.
		if (GlobalVals.selectedSectionId == DataHelpers.toNewsItemId("cover")) {
			actionBarTitle = "Top Stories";
		}

	}

	/**
	 * Wires the split bar buttons. Close snaps to the top; share, favourite and overflow act on
	 * the current story. The optional close and overflow buttons are guarded.
	 */
	private void setupSplit() {
		if (splitMenuClose != null) {
			splitMenuClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					snapToTop(false, true);
				}
			});
		}

		splitBarShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareStoryClick();
			}
		});

		if (splitBarOverflow != null) {
			splitBarOverflow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					overflowClick();
				}
			});
		}

		splitMenuSaveFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setStoryAsFave(true);
				setSplitFavouriteIcon(true);
			}
		});

		splitMenuRemoveFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setStoryAsFave(false);
				setSplitFavouriteIcon(false);
			}
		});
	}
	
	/**
	 * Replaces the story list with the cached search results. The lists are rebound, scrolled to
	 * the top and faded in only when results exist. Tracking, hiding the spinner and hiding the
	 * magnifier happen in every case.
	 */
	protected AsyncTask<Void, Void, Void> getSearchResulthandler(){
		return new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				swatchesStories.clear();
				
				swatchesStories.addAll(model.getCachedSearchResults());
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if(swatchesStories.size() > 0) {
					setActionBarTitle(actionBarTitle);
					
					bindListAdapters();
					
					if (listViewMagnifier != null)
						listViewMagnifier.setSelection(0);
					if (storyBrowser != null)
						storyBrowser.setSelection(0);
					
					fadeInLists();
				}
				
				EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
				opts.pageType = "cover";
				opts.pageBrand = NBCApplication.getInstance().getAppVals().getAnalyticsPageBrand();
				opts.pageSection = "Search"; 
				EventTracker.trackPageView(opts);
				
				listProgressBar.setVisibility(View.GONE);

				hideMagnifier();
			}
			
		};
	}
	
	private void setupSearch() {
		baseActivityHelper.getActionBarHelper().setSearchOverlay(searchOverlay);
		baseActivityHelper.getActionBarHelper().setSearchListener(new NBCSearchListener() {

			@Override
			public void onSearchResultsLoaded() {
				// Runs on the main looper: closes the split, shows the spinner, unbinds the
				// adapters, switches to the Search section and starts the search reload in place
				// of any earlier task.
				handler.post(new Runnable() {
					@Override
					public void run() {
						snapToTop(false, true);
						
						listProgressBar.setVisibility(View.VISIBLE);

						unBindListAdapters();

						GlobalVals.selectedSectionId = GlobalVals.SEARCH_SECTION_ID;
						actionBarTitle = "Search";
						
						if (loadSectionTask != null)
							loadSectionTask.cancel(true);
						loadSectionTask = getSearchResulthandler().execute();
						
						closeLeftDrawer(true);
						updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
					}
				});
			}

			@Override
			public void onSearchBoxShown() {
				invalidateOptionsMenuInternal();
				leftDrawerToggle.setDrawerIndicatorEnabled(false);
			}

			@Override
			public void onSearchBoxHidden() {
				invalidateOptionsMenuInternal();
				// The drawer indicator returns when the split is open in landscape or no reader is
				// visible, since only then does home open the drawer.
				if (((GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP)
					&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
					|| (detailsView == null) || (detailsView.isHidden()))
					leftDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		});
	}

	/**
	 * Acts only when the magnifier is not already gone. It stops list syncing, sets the browser
	 * offset to 0 and places the list container directly below the split bar with no margin.
	 */
	protected void hideMagnifier() {
		if (listViewMagnifier != null) {

			if (listViewMagnifier.getVisibility() != View.GONE) {
				listViewMagnifier.setVisibility(View.GONE);

				if (storyBrowser != null)
					NBCApplication.getEventBus().unregister(storyBrowser);
				NBCApplication.getEventBus().unregister(listViewMagnifier);
				if (storyBrowser != null && storyBrowser instanceof SynchListView)
					((SynchListView) storyBrowser).setHasCompanion(false);
				listViewMagnifier.setHasCompanion(false);

                if (storyBrowserAdapter instanceof StoriesMultiSectionsAdapter)
					((StoriesMultiSectionsAdapter) storyBrowserAdapter).setOffset(0);
				storyBrowserAdapter.notifyDataSetChanged();

				
				((RelativeLayout.LayoutParams) listsContainer.getLayoutParams()).addRule(
						RelativeLayout.BELOW, splitBar.getId());
				((RelativeLayout.LayoutParams) listsContainer.getLayoutParams()).topMargin = 0;
				
				noMagnifier = true;
			}
		}
	}

	/**
	 * Reverse of `hideMagnifier`: resumes syncing and offset 1, clears the BELOW rule (anchor 0)
	 * and sets a top margin of one action bar height. It also re-adds the browser footer if none
	 * exists.
	 */
	protected void showMagnifier() {
		if (listViewMagnifier != null) {

			if (listViewMagnifier.getVisibility() != View.VISIBLE) {
				listViewMagnifier.setVisibility(View.VISIBLE);

				if (storyBrowser != null)
					NBCApplication.getEventBus().register(storyBrowser);
				NBCApplication.getEventBus().register(listViewMagnifier);
				if (storyBrowser != null && storyBrowser instanceof SynchListView)
					((SynchListView) storyBrowser).setHasCompanion(true);
				listViewMagnifier.setHasCompanion(true);

				if (storyBrowserAdapter instanceof StoriesMultiSectionsAdapter) {
					((StoriesMultiSectionsAdapter) storyBrowserAdapter).setOffset(1);
				}
				storyBrowserAdapter.notifyDataSetChanged();

				((RelativeLayout.LayoutParams) listsContainer.getLayoutParams()).addRule(
						RelativeLayout.BELOW, 0);
				((RelativeLayout.LayoutParams) listsContainer.getLayoutParams()).topMargin = (int) getResources()
						.getDimension(R.dimen.actionBarHeight);
				
				noMagnifier = false;
				
				if (storyBrowser != null && storyBrowser instanceof SynchListView) {
					addFooters((ListView) storyBrowser);
				}
			}
		}
	}
	
	/**
	 * The ad view exists only when the layout has an ad container.
	 */
	private void setupAd() {
        if (adView != null)
		    moceanAdView = new MoceanAdView(this, adView);
	}

	protected boolean isFirstRun() {
		return getIntent().hasExtra("FirstRun");
	}

	/**
	 * On creation, `doOnMeasure` waits for the first global layout and then removes its listener
	 * so it runs once. Later calls just post it to the handler, after the pending layout request.
	 */
	protected void measureParamsAndHandle(boolean init) {
        if (init)
        {
            ViewTreeObserver obs = root.getViewTreeObserver();
            obs.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    doOnMeasure();

                    ViewTreeObserver obs = root.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
        }
        else
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    doOnMeasure();
                }
            });
        }
	}

	private void doOnMeasure() {
		setParams();

		// Forcing the middle snap re-applies the freshly computed `midY` even though the position
		// is already middle.
		if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE)
			snapToMiddle(true, false);
	}

	/**
	 * Reloads the given section synchronously and opens the story at the position. It does nothing
	 * when the current list is empty, and the position must be within the reloaded list.
	 */
	protected void goToStoryDetails(int sectionId, int position) {
		if (swatchesStories.size() > 0) {
			swatchesStories.clear();
			model.addStoriesFromSectionId(swatchesStories, sectionId);

			setActionBarTitleFromSectionId(sectionId,
					(GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP));

			GlobalVals.selectedSectionId = sectionId;

			showDetails(position, swatchesStories.get(position));
		}
	}

	private void setParams() {
		// Rounding up keeps the split bar from being one pixel shorter than the action bar
		// dimension.
		int actionBarHeight = (int) Math.ceil(getResources().getDimension(R.dimen.actionBarHeight));
		splitBar.getLayoutParams().height = actionBarHeight;

		setSnapPoints();
	}

	/**
	 * In landscape, `midY` is half the short side plus 9/16 of half the long side. For a 1280 by
	 * 720 root, that is 360 + 640 × 0.5625 = 720. In portrait, it is the magnifier height.
	 */
	protected void setSnapPoints() {
		if (root.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int realWidth = Math.max(root.getMeasuredWidth(), root.getMeasuredHeight());
			int realHeight = Math.min(root.getMeasuredWidth(), root.getMeasuredHeight());

			// 0.5625 = 9 / 16
			midY = (int) ((realHeight / 2) + ((realWidth / 2) * 0.5625F));
		} else {
			midY = (int) GlobalVals.magnifierHeight;
		}
	}

	private void setupLists() {
		if (listViewMagnifier != null && storyBrowser != null) {

			// Shows the spinner only while the first load is still running; its `onPostExecute`
			// hides the spinner again.
			if (loadSectionTask.getStatus() == AsyncTask.Status.RUNNING) {
				listProgressBar.setVisibility(View.VISIBLE);
			}

			setupMagnifierList();
			setupBrowserList();
		}
		
		if (magnifierOverlay != null) {
			// The overlay starts fully transparent and is faded by the split animations.
			magnifierOverlay.getBackground().setAlpha(0);
		}
	}

	/**
	 * Views with no adapter show nothing stale while the shared list is cleared and refilled in
	 * the background.
	 */
	protected void unBindListAdapters() {
		if (listViewMagnifier != null)
			listViewMagnifier.setAdapter(null);
		if (storyBrowser != null) {
			storyBrowser.setAdapter(null);
			storyBrowser.setVisibility(View.INVISIBLE);
		}
	}

	protected void bindListAdapters() {
		if (listViewMagnifier != null)
			listViewMagnifier.setAdapter(magnifierAdapter);
		if (storyBrowser != null) {
			storyBrowser.setAdapter(storyBrowserAdapter);
			storyBrowser.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With the magnifier shown, the browser offset is set to 1 to match `showMagnifier`.
	 */
	private void setupBrowserList() {
		if (!noMagnifier) {
			if (storyBrowserAdapter instanceof StoriesMultiSectionsAdapter)
				((StoriesMultiSectionsAdapter) storyBrowserAdapter).setOffset(1);
		}

		if (storyBrowser != null && storyBrowser instanceof SynchListView)
			addFooters((ListView) storyBrowser);
	}

	private void setupMagnifierList() {
		if (listViewMagnifier != null) {
			listViewMagnifier.getLayoutParams().height = (int) GlobalVals.magnifierHeight;
		}
	}

    /**
     * Adds at most one footer. After layout, its height becomes the browser's bottom minus the
     * magnifier's bottom, or the whole browser bottom without a magnifier. For example, 1800 − 600
     * gives a 1200 px footer.
     */
    private void addFooters(ListView listView)
    {
        if ((storyBrowser != null) && (listView != null) && (listView.getFooterViewsCount() < 1))
        {
            foot = new ImageView(this);
            foot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            foot.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            listView.addFooterView(foot, null, false);
            listView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            foot.getLayoutParams().height =
                                    storyBrowser.getBottom() -
                                    ((listViewMagnifier == null) ? 0 : listViewMagnifier.getBottom());
                        }
                    }
            );
        }
    }

	protected void fadeInLists() {
		// The empty-state view appears only for an empty Saved list; any non-empty list hides it.
		if (swatchesStories.isEmpty()) {
			if (actionBarTitle.equals("Saved")) {
                noStories.setVisibility(View.VISIBLE);
            }
		} else {
			noStories.setVisibility(View.GONE);
		}

		// If a reader is open, it is hidden, and `hideDetails` restores the lists; otherwise both
		// lists fade in.
		if (detailsView != null && !detailsView.isHidden()) {
			hideDetails();
		} else {
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.quick_fade_in);

			if (listViewMagnifier != null)
				listViewMagnifier.startAnimation(fadeIn);
			if (storyBrowser != null)
				storyBrowser.startAnimation(fadeIn);
		}
	}

	/**
	 * Posted reload of the cover mix under the "Top Stories" title. The magnifier is shown again
	 * once the lists are rebound.
	 */
	private void resetCoverItems() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				hasHandlerSectionLoadTask = true;
				listProgressBar.setVisibility(View.VISIBLE);

				unBindListAdapters();

				actionBarTitle = "Top Stories";
				setActionBarTitle(actionBarTitle);

				loadSectionTask.cancel(true);
				loadSectionTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						swatchesStories.clear();
						model.addStoriesForCoverMix(swatchesStories);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						bindListAdapters();
						fadeInLists();
						listProgressBar.setVisibility(View.GONE);
						showMagnifier();
						hasHandlerSectionLoadTask = false;
					}
				}.execute();
			}
		});
	}

	/**
	 * A null item gives an empty category for the adhesion ad.
	 */
	protected void updateAd(NewsItem newsItem) {
        String adCat = "";
        if (newsItem != null) {
            adCat = newsItem.getSectionName(true);
        }
        moceanAdView.loadAd(adCat, "Adhesion");
	}

	// before honeycomb the menu has to be rebuilt by hand
	@SuppressLint("NewApi")
	protected void invalidateOptionsMenuInternal() {
		// Clears the menu and re-runs create and prepare by hand; newer versions just invalidate.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {

			if (getMainMenu() != null) {
				getMainMenu().clear();
				onCreateOptionsMenu(getMainMenu());
				onPrepareOptionsMenu(getMainMenu());
			}
		} else {
			ActivityCompat.invalidateOptionsMenu(this);
		}
	}

	/**
	 * Without force, a split already at the middle is left as is.
	 */
	protected void snapToMiddle(boolean force, boolean animate) {
		if (force || GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_MIDDLE) {
			GlobalVals.snappedPosition = SplitScreenPosition.SNAPPED_MIDDLE;
			snapToSplitBase(midY, animate);
		}
	}

	/**
	 * Allows any orientation while the split is open and moves the bar to the target margin. It
	 * refreshes the split favourite icon for an open reader and sets the browser offset to 0. The
	 * menu is rebuilt after the animation only when the bar started from the top (margin 0).
	 */
	protected void snapToSplitBase(int snapToMargin, boolean animate) {
		int currMargin = ((RelativeLayout.LayoutParams) splitBar.getLayoutParams()).topMargin;
        splitOpened = true;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		snapHandle(currMargin, snapToMargin, 0, animate);

		NewsItemSwatch splitBarItem = getCurrentStory();
		if (splitBarItem != null && detailsView != null && !detailsView.isHidden()) {
			setSplitFavouriteIcon(model.getFavourites().isFavourite(splitBarItem.id));
		}

		resetStoryBrowserAdapter(0);

		if (currMargin == 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					invalidateOptionsMenuInternal();
				}
			}, animDuration);
		}
	}

	/**
	 * Locks portrait, slides the bar to margin 0 and pauses the video. It restores offset 1 while
	 * the magnifier is shown and rebuilds the menu once the animation duration has passed.
	 */
	protected void snapToTop(boolean force, boolean animate) {
		if (force || GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
			final int currMargin = ((RelativeLayout.LayoutParams) splitBar.getLayoutParams()).topMargin;

			GlobalVals.snappedPosition = SplitScreenPosition.SNAPPED_TOP;

			setDefaultOrientation();

			snapHandle(currMargin, 0, 0, animate);

			if (!noMagnifier)
				resetStoryBrowserAdapter(1);

			player.pauseVideo();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					invalidateOptionsMenuInternal();
				}
			}, animDuration);
		}
	}

	protected void setDefaultOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Changing the offset shifts which story each browser row shows, so the adapter is notified at
	 * once.
	 */
	protected void resetStoryBrowserAdapter(int resetOffset) {
		if (storyBrowserAdapter instanceof StoriesMultiSectionsAdapter) {
			((StoriesMultiSectionsAdapter) storyBrowserAdapter).setOffset(resetOffset);
		}
		storyBrowserAdapter.notifyDataSetChanged();
	}

	/**
	 * Animated snaps run `HandleMarginAnimation`, taking the flung duration when `velocityY` is
	 * non-zero; unanimated snaps set the margin at once. The overlay fades in when the split is
	 * open and out when it is at the top, and the change is tracked either way.
	 */
	private void snapHandle(final int fromMargin, final int toMargin, float velocityY, boolean animate) {
		if (animate) {
            showTempBottomView();

			Animation anim = new HandleMarginAnimation(fromMargin, toMargin);
			anim.setDuration((velocityY == 0) ? animDuration : getDurationForVelocity(velocityY,
					(toMargin - fromMargin)));
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Hides all action bar items when the move starts or ends at the top, while
					// the bar replaces the action bar title.
					if ((fromMargin == 0) || (toMargin == 0))
						setActionBarButtonsVisible(false);

					if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
						splitBarContents.setVisibility(View.VISIBLE);
						setActionBarTitleVisibilty(View.GONE);
					}
					
					if (detailsView != null)
						detailsView.setVisibilityOnViews(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!lockActionBarButtons)
						setActionBarButtonsVisible(true);

					if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
						splitBarContents.setVisibility(View.GONE);
						setActionBarTitleVisibilty(View.VISIBLE);
					}

					if (detailsView != null) {
						// The short delay lets the final margin be laid out before the reader
						// reads the new snap position and shows its views again.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								detailsView.notifySnappedPosition();
								detailsView.setVisibilityOnViews(View.VISIBLE);
							}
						}, 10);
					}

					player.refreshVideos();

					hideTempBottomView();
				}

			});
			splitBar.startAnimation(anim);
		} else {
			setNewMargin(toMargin, true);
		}

		if (magnifierOverlay != null) {
			if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
				Animation fadeIn = new OverlayFadeInAnimation(magnifierOverlay, 0);
				fadeIn.setDuration((velocityY == 0) ? animDuration
						: getDurationForVelocity(velocityY, (toMargin - fromMargin)));
				magnifierOverlay.startAnimation(fadeIn);
			} else if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
				Animation fadeOut = new OverlayFadeOutAnimation(magnifierOverlay, 255);
				fadeOut.setDuration((velocityY == 0) ? animDuration
						: getDurationForVelocity(velocityY, (toMargin - fromMargin)));
				magnifierOverlay.startAnimation(fadeOut);
			}
		}

		trackSplitChange();
	}

	protected void showTempBottomView() {
	}

	protected void hideTempBottomView() {
	}

	/**
	 * Tracks a full split in landscape, a normal split in portrait and a closed split at the top.
	 */
	protected void trackSplitChange() {
		if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				EventTracker.trackEventSplitFull();
			else
				EventTracker.trackEventSplit();
		} else if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
			EventTracker.trackEventSplitClosed();
		}
	}

	/**
	 * Hiding sets every item invisible. Showing restores all items and then re-applies the rules
	 * from `onPrepareOptionsMenu`: one favourite icon, no split-open item before the first split,
	 * and no captions before Jelly Bean.
	 */
	protected void setActionBarButtonsVisible(boolean setVisible) {
		Menu menu = getMainMenu();
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(setVisible);
			}

			if (setVisible) {

				if (menuItemSaveFavorite != null) {
					if (setAsSaved) {
						menuItemSaveFavorite.setVisible(false);
						menuItemRemoveFavorite.setVisible(true);
					} else {
						menuItemSaveFavorite.setVisible(true);
						menuItemRemoveFavorite.setVisible(false);
					}
				}
				
				try {
					menuSplitOpen = menu.findItem(R.id.menu_split_open);
				} catch (NoSuchFieldError ex) {
				}
				
				if (!splitOpened) {
					if (menuSplitOpen != null)
						menuSplitOpen.setVisible(false);
				}

				if (menuItemCC != null) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						menuItemCC.setVisible(false);
					}
				}
			}
		}
	}

	/**
	 * Duration is distance over speed; for example, deltaY 600 at velocity 2 gives 300. A velocity
	 * of 0 falls back to `animDuration`.
	 */
	private int getDurationForVelocity(float velocityY, int deltaY) {
		return velocityY == 0 ? animDuration : Math.abs(Math.round(deltaY / velocityY));
	}

	@SuppressLint("NewApi")
	public void updateShareActionIntent() {
		// Builds a plain-text send intent carrying the reader's selected story URL; it does
		// nothing without both a reader and a provider.
		if (detailsView != null && shareActionProvider != null) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String shareUrl = detailsView.getSelectedStory().getUrl();
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareActionProvider.setShareIntent(shareIntent);
		}
	}

    public void setActionBarTitle(String title)
    {
        // Null or empty titles are ignored. "Top Stories", in any case, shows the logo instead of
        // the title text and keeps the updating indicator; other titles hide it.
        if (!TextUtils.isEmpty(title))
        {
            if (title.equalsIgnoreCase("Top Stories"))
            {
                splitMenuLogo.setVisibility(View.VISIBLE);
                splitMenuTitle.setVisibility(View.GONE);
                forceHideActionBarUpdating(false);
            }
            else
            {
                splitMenuTitle.setText(title);
                splitMenuLogo.setVisibility(View.GONE);
                splitMenuTitle.setVisibility(View.VISIBLE);
                forceHideActionBarUpdating(true);
            }

            super.setActionBarTitle(title,  (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP));
        }
    }

	@Override
	public void onMenuSectionChecked() {
		super.onMenuSectionChecked();

		// Choosing a section from the menu reloads the cover mix.
		resetCoverItems();
	}

	@Override
	public void onMenuSavedClicked() {
		super.onMenuSavedClicked();

		// Posted reload of favourites under the "Saved" title. Lists are reset to the top, the
		// magnifier is hidden, and the drawer closes after a delay.
		handler.post(new Runnable() {

			@Override
			public void run() {
				hasHandlerSectionLoadTask = true;
				listProgressBar.setVisibility(View.VISIBLE);

				GlobalVals.selectedSectionId = GlobalVals.SAVED_SECTION_ID;
				actionBarTitle = "Saved";
				setActionBarTitle(actionBarTitle);

				unBindListAdapters();

				if (loadSectionTask != null)
					loadSectionTask.cancel(true);
				loadSectionTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						swatchesStories.clear();
						model.addStoriesFromSectionId(swatchesStories, GlobalVals.SAVED_SECTION_ID);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						bindListAdapters();
						if (listViewMagnifier != null)
							listViewMagnifier.setSelection(0);
						if (storyBrowser != null)
							storyBrowser.setSelection(0);
						fadeInLists();

						EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
						opts.pageType = "cover";
						opts.pageBrand = NBCApplication.getInstance().getAppVals().getAnalyticsPageBrand();
						opts.pageSection = "Saved";
						EventTracker.trackPageView(opts);

						listProgressBar.setVisibility(View.GONE);

						hideMagnifier();

						hasHandlerSectionLoadTask = false;
					}

				}.execute();

				closeLeftDrawer(true);
			}
		});

		updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
	}

	@Override
	public void onMenuHistoryClicked() {
		super.onMenuHistoryClicked();

		// Same pattern as Saved, but the "History" title is applied only when the reload finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				hasHandlerSectionLoadTask = true;
				listProgressBar.setVisibility(View.VISIBLE);

				unBindListAdapters();

				GlobalVals.selectedSectionId = GlobalVals.HISTORY_SECTION_ID;
				actionBarTitle = "History";

				if (loadSectionTask != null)
					loadSectionTask.cancel(true);
				loadSectionTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						swatchesStories.clear();
						model.addStoriesFromSectionId(swatchesStories, GlobalVals.HISTORY_SECTION_ID);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						setActionBarTitle(actionBarTitle);
						bindListAdapters();
						if (listViewMagnifier != null)
							listViewMagnifier.setSelection(0);
						if (storyBrowser != null)
							storyBrowser.setSelection(0);
						fadeInLists();

						EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
						opts.pageType = "cover";
						opts.pageBrand = NBCApplication.getInstance().getAppVals().getAnalyticsPageBrand();
						opts.pageSection = "History";
						EventTracker.trackPageView(opts);

						listProgressBar.setVisibility(View.GONE);

						hideMagnifier();

						hasHandlerSectionLoadTask = false;
					}

				}.execute();

				closeLeftDrawer(true);
			}
		});

		updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
	}

	@Override
	public void onMenuSectionClicked(NewsItemSwatch section, int previousSectionId) {
		super.onMenuSectionClicked(section, previousSectionId);

		updateAd(model.getNewsItemCached(section.id));
	}

	/**
	 * Posted reload for the new section, using the cover mix when it is the cover. The magnifier
	 * is shown again afterwards. A null new section only closes the drawer.
	 */
	public void onSectionChangeEvent(final SectionChangeEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// from section list
				if (event.newSection != null) {
					hasHandlerSectionLoadTask = true;
					listProgressBar.setVisibility(View.VISIBLE);
					GlobalVals.selectedSectionId = event.newSection.id;
					actionBarTitle = event.newSection.title;
					setActionBarTitle(actionBarTitle);

					unBindListAdapters();

					if (loadSectionTask != null)
						loadSectionTask.cancel(true);
					loadSectionTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							swatchesStories.clear();
							if (event.newSection.id == DataHelpers.toNewsItemId("cover")) {
								model.addStoriesForCoverMix(swatchesStories);
							} else {
								model.addStoriesFromSectionId(swatchesStories,
                                        event.newSection.id);
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							bindListAdapters();
							if (listViewMagnifier != null)
								listViewMagnifier.setSelection(0);
							if (storyBrowser != null)
								storyBrowser.setSelection(0);
							fadeInLists();

							EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
							opts.pageType = "cover";
							opts.pageBrand = NBCApplication.getInstance().getAppVals().getAnalyticsPageBrand();
							opts.pageSection = event.newSection.originalId;
							EventTracker.trackPageView(opts);

							listProgressBar.setVisibility(View.GONE);

							showMagnifier();

							hasHandlerSectionLoadTask = false;
						}

					}.execute();
				}

				closeLeftDrawer(true);
			}
		});
	}

	@Override
	public void onMenuFavoritesClicked() {
		super.onMenuFavoritesClicked();

		resetCoverItems();

		closeLeftDrawer(false);
	}

	@Override
	public void onModelLoadBegin() {
		super.onModelLoadBegin();

        loadComplete = false;

		if (animatedLogo != null)
			animatedLogo.startAnimation();
	}

	@Override
	public void onModelLoadComplete(final String sectionName, final int sectionId) {
		super.onModelLoadComplete(sectionName, sectionId);
        // Re-posts the completion as a bus event, which `onSectionUpdateEvent` below receives
        // while this activity is registered.
        NBCApplication.getEventBus().post(new SectionUpdateEvent(sectionName, sectionId));
	}

	@Subscribe
	public void onSectionUpdateEvent(final SectionUpdateEvent event) {
		// Counted on the posting thread before the runnable runs, and reused in the background
		// decision.
		final int magnifierCount = (listViewMagnifier == null) ? 0
                : listViewMagnifier.getChildCount();

		// Reloads only when no menu reload is running, and either the updated section is the
		// selected one or the magnifier should be shown but has no rows. For example, with section
		// 5 selected, an update for 7 is skipped once the magnifier has rows.
		if (!hasHandlerSectionLoadTask
				&& (event.sectionId == GlobalVals.selectedSectionId || (!noMagnifier && magnifierCount < 1))) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listProgressBar.setVisibility(View.VISIBLE);

					unBindListAdapters();

					if (loadSectionTask != null)
						loadSectionTask.cancel(true);
					loadSectionTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							swatchesStories.clear();
							// An empty magnifier is filled with the cover mix even when another
							// section was updated.
							if ((event.sectionId == DataHelpers.toNewsItemId("cover"))
									|| (!noMagnifier && (magnifierCount < 1))) {
								model.addStoriesForCoverMix(swatchesStories);
							} else {
								model.addStoriesFromSectionId(swatchesStories, event.sectionId);
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							bindListAdapters();
							listProgressBar.setVisibility(View.GONE);
						}

					}.execute();
				}
			});
		}
	}

	@Override
	public void onModelLastLoadComplete() {
		super.onModelLastLoadComplete();

        loadComplete = true;

		if (animatedLogo != null) {
			animatedLogo.stopAnimation(false);
		}
	}

	@Override
	public void loadSlideShow(String originalId, boolean playFromEmbedded) {
		// Embedded playback passes the reader's current story id as the slideshow's parent, or
		// null when there is no reader or story.
		if (playFromEmbedded)
			ActivityStarter.startSlideShow(this,
					originalId,
                    (detailsView == null) || (detailsView.getSelectedStory() == null) ? null
                            : detailsView.getSelectedStory().getOriginalId());
		else
			ActivityStarter.startSlideShow(this, originalId, null);
	}

	/**
	 * For non-embedded playback, collects the video swatches of the current list and, for each
	 * one, its cached video item, which becomes the player's queue. Embedded playback gets empty
	 * lists.
	 */
	@Override
	public void loadVideo(final String originalId, boolean playFromEmbedded) {
		if (player instanceof VideoPlayerControlPhone) {
			((VideoPlayerControlPhone) player).notifyLoadStart();
		}
		final ArrayList<VideoNewsItem> videos = new ArrayList<VideoNewsItem>();
		final ArrayList<NewsItemSwatch> videoSwatches = new ArrayList<NewsItemSwatch>();
		if (!playFromEmbedded) {
			Collection<NewsItemSwatch> temp = getVideosForCurrentPlaylist();
			if (temp != null) {
				for (NewsItemSwatch swatch : temp) {
					if (swatch.type == NewsItemType.video) {
						videoSwatches.add(swatch);
						NewsItem video = model.getNewsItemCached(swatch.id);
						// Swatches whose cached item is missing or not a video are skipped, so
						// `videos` can be shorter than `videoSwatches`.
						if (video instanceof VideoNewsItem)
							videos.add((VideoNewsItem) video);
					}
				}
			}
		}

		playVideos(originalId, videos, videoSwatches, playFromEmbedded);
	}

	/**
	 * Hook so subclasses can supply another list; by default it is the shared story list.
	 */
	protected Collection<NewsItemSwatch> getVideosForCurrentPlaylist() {
		return swatchesStories;
	}

	/**
	 * A cached video found in the queue plays from its index. A cached video outside the queue
	 * plays alone, with the reader's story when embedded. An uncached id is resolved in the
	 * background and played if it then resolves to a cached video. In every path the split then
	 * opens to the middle.
	 */
	protected void playVideos(final String originalId, ArrayList<VideoNewsItem> videos, Collection<NewsItemSwatch> videoSwatches, final boolean playFromEmbedded)
	{
		if (!playFromEmbedded) {
			player.setClips(videos, NO_POSITION, true);
		}
		NewsItem video = model.getNewsItemCached(DataHelpers
				.toNewsItemId(originalId));
		if ((video != null) && (video instanceof VideoNewsItem)) {
			if (!playFromEmbedded) {
				for (int i = 0; i < videos.size(); i++) {
					if ((videos.get(i) != null)
							&& (videos.get(i).getId() == video.getId())) {
						player.playFromPosition(i);
                        snapToMiddle(false, true);
						return;
					}
				}

                player.playVideo((VideoNewsItem) video, null);
			}
			else {
                player.playVideo((VideoNewsItem) video,
                        detailsView.getSelectedStory());
            }
		} else {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... arg0) {

					return new ModelLoader().retrieveAndParseNewsItemId(originalId);
				}

				@Override
				protected void onPostExecute(Integer id) {
					super.onPostExecute(id);

					if (id != null) {
						NewsItem video = model.getNewsItemCached(id);
						if ((video != null) && (video instanceof VideoNewsItem)) {
							if (playFromEmbedded)
								player.playVideo((VideoNewsItem) video,
										detailsView.getSelectedStory());
							else
								player.playVideo((VideoNewsItem) video, null);
						}
					}
				}

			}.execute();
		}

        snapToMiddle(false, true);
	}

	@Override
	public void enqueueVideo(String originalId, boolean playFromEmbedded) {
	}

	@Override
	public void loadNewsItem(String originalId) {
		// An id with no cached item is treated as a URL and opened in the web activity.
		Integer id = DataHelpers.toNewsItemId(originalId);
		if(model.getNewsItemCached(id) == null)
		{
			ActivityStarter.startStoryWebActivity(this, Uri.parse(originalId));
		} else
		{
			loadNewsItem(id);
		}
	}

	/**
	 * Slideshows open directly. Other items open in the reader at their position within the first
	 * collection that contains them, and are ignored when no position is found.
	 */
	@Override
	public void loadNewsItem(Integer id) {
		if (id != null) {

			NewsItem item = model.getNewsItemCached(id);
			if (item != null) {
				if (item.getType() == NewsItemType.slideshow)
				{
					this.loadSlideShow(item.getOriginalId(), false);
				}
				else
				{
					int sectionId = model.getFirstCollectionIdForChildId(id);
					int position = model.getPositionOfStoryInCollection(id,
							sectionId);

					if (position > -1) {
						goToStoryDetails(sectionId, position);
					}
				}
			}
		}
	}

	@Override
	public void showCalloutNotification(Integer id, Integer notificationId) {
		if (id != null) {

			NewsItem item = model.getNewsItemCached(id);
			// The popup registers this activity as its viewer so that its actions can open the
			// item here.
			CalloutPopup popup = new CalloutPopup(root, new NewsItemSwatch(item), notificationId);
			popup.onCreate();
			popup.registerNewsItemViewer(this);
			popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Moves the split bar down by the margin and gives the top pane an equal negative bottom
	 * margin, so both edges move together. The layout is then requested.
	 */
	private void setNewMargin(int margin, boolean isFixed) {
		((RelativeLayout.LayoutParams) splitBar.getLayoutParams()).topMargin = margin;
		((RelativeLayout.LayoutParams) topPane.getLayoutParams()).bottomMargin = -margin;

		root.requestLayout();
	}

    @Override
    public void showNoNotificationUrlDialog(final String title)
    {
        // Posted so the dialog opens after the current frame.
        drawerLayout.post(new Runnable() {
            @Override
            public void run()
            {
                baseActivityHelper.showNoNotificationUrlDialog(title);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Volume key presses go to the Chromecast manager, and its result is returned without
        // calling super. Key releases and all other keys take the normal path.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    return ChromecastManager.getInstance().increaseVolume();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    return ChromecastManager.getInstance().decreaseVolume();
                }
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves the split margin by linear interpolation; for example, 0 to 720 at time 0.5 gives 360.
     * It reports changed bounds so the layout updates on each frame.
     */
    public class HandleMarginAnimation extends Animation {
		private int fromMargin;
		private int deltaMargin;

		public HandleMarginAnimation(int fromMargin, int toMargin) {
			this.fromMargin = fromMargin;
			this.deltaMargin = toMargin - fromMargin;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newMargin = Math.round(fromMargin + (deltaMargin * interpolatedTime));

			setNewMargin(newMargin, (interpolatedTime == 1.0));

		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

	}

	/**
	 * Lowers the overlay's background alpha from `fromAlpha` by 255 over the animation, clamped at
	 * 0; for example, 255 at time 0.4 gives 153.
	 */
	public class OverlayFadeOutAnimation extends Animation {
		private int fromAlpha;
		private View view;

		public OverlayFadeOutAnimation(View view, int fromAlpha) {
			super();
			this.fromAlpha = fromAlpha;
			this.view = view;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int desiredAlpha = fromAlpha - ((int) (255f * interpolatedTime));
			if (desiredAlpha >= 0) {
                view.getBackground().setAlpha(desiredAlpha);
			} else {
                view.getBackground().setAlpha(0);
			}
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	/**
	 * Raises the overlay's background alpha from `fromAlpha` by 255 over the animation, clamped at
	 * 255; for example, 0 at time 0.4 gives 102.
	 */
	public class OverlayFadeInAnimation extends Animation {
		private int fromAlpha;
		private View view;

		public OverlayFadeInAnimation(View view, int fromAlpha) {
			super();
			this.fromAlpha = fromAlpha;
			this.view = view;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int desiredAlpha = ((int) (255f * interpolatedTime)) + fromAlpha;
			if (desiredAlpha <= 255) {
                view.getBackground().setAlpha(desiredAlpha);
			} else {
                view.getBackground().setAlpha(255);
			}
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	/**
	 * On the magnifier-change broadcast, refreshes the action bar favourite icon for the current
	 * story, but only while snapped to the top.
	 */
	public class MagnifierChangeReceiver extends BroadcastReceiver {
		public static final String ACTION = "MAGNIFIER_CHANGE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().compareTo(ACTION) == 0) {

				NewsItemSwatch item = getCurrentStory();
				if (item != null) {
					if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
						setFavouriteIcon(model.getFavourites().isFavourite(item.id));
					}
				}
			}
		}
	}
}
