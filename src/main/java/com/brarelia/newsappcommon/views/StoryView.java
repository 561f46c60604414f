/*
 * Binds a NewsItem to a story layout made of header widgets (title, age, byline, main art, save
 * and share buttons) and a web view that holds the article body. The constructor finds the views,
 * stores the item and the slot position, installs a load listener and registers on the event bus,
 * so callers must later call unregisterFromEvents. setViews then wires the buttons and title,
 * attaches a web view from WebViewFactory keyed by position, and fills the main art. Web view load
 * callbacks switch the progress bar and loading flag and post StoryComponentsChangeEvent and
 * AdUpdateEvent on the bus.
 */
package com.brarelia.newsappcommon.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.StoryComponentsChangeEvent;
import com.brarelia.newsappcommon.busevents.TextSizeEvent;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.listeners.NBCWebViewLoadListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemArticleType;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.web.NBCWebView;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.squareup.otto.Subscribe;

import java.util.Hashtable;

public class StoryView extends NewsItemView
{
	static Hashtable<WebView, ViewGroup> pnts = new Hashtable<WebView, ViewGroup>();

	/**
	 * Slot coordinates passed to WebViewFactory, which uses them to look up or create the web view
	 * for this story's position.
	 */
	private int positionX;
    private int positionY;
    private TextView byline;
	private TextView title;
    private TextView age;
	private CheckBox saveButton;
    private ImageView shareButton;
    private ProgressBar progressBar;
    private NBCWebViewLoadListener listener;
    private ScrollView storyScroll;

    /**
     * True from a load start (or from attaching a recycled web view whose progress is below 100)
     * until onPageLoadFinish.
     */
    private boolean isLoading;

    private final ViewGroup layout;
    private NBCWebView webView;

    /**
     * Assigned before findImportantViews runs, because that method calls mainArt.setView; a later
     * assignment would leave the thumbnail without its view.
     */
    private final Thumbnail mainArt;


    public StoryView(ViewGroup layout, NewsItem newsItem, int positionX, int positionY)
    {
        // Passing a null listener makes the full constructor build one that forwards to this
        // view's own callbacks; ImageViewThumbnail holds the main art.
        this(layout, newsItem, positionX, positionY, null, new ImageViewThumbnail());
    }
	public StoryView(ViewGroup layout, NewsItem newsItem, int positionX, int positionY, NBCWebViewLoadListener listener, Thumbnail thumbnail)
	{
        // save thumbnail before running find views
        mainArt = thumbnail;

        // now find the views
		findImportantViews(layout);

        // save other variables
		this.newsItem = newsItem;
        this.layout = layout;
        // Position is only stored here; no web view exists until setViews or setWebView runs.
        setPosition(positionX, positionY);

        // setup the listener
        if (listener == null)
        {
            // Default listener that forwards each web view callback to the matching public method
            // of this view.
            listener = new NBCWebViewLoadListener()
            {
                @Override
                public void onPageLoadStart()
                {
                    StoryView.this.onPageLoadStart();
                }

                @Override
                public void onPageLoadFinish()
                {
                    StoryView.this.onPageLoadFinish();
                }

                @Override
                public void onLoadedNewsItem(NewsItem newsItem)
                {
                    StoryView.this.onLoadedNewsItem(newsItem);
                }

                @Override
                public void onOverrideUrl()
                {
                    StoryView.this.onOverrideUrl();
                }
            };
        }
        this.listener = listener;

        // Registration keeps this view on the bus for TextSizeEvent until unregisterFromEvents is
        // called.
        NBCApplication.getEventBus().register(this);
	}
	
	/**
	 * Call this when this View should stop listening to text size updates - deregister from the event bus
	 */
	public void unregisterFromEvents()
	{
		NBCApplication.getEventBus().unregister(this);
	}

    @Subscribe
	public void changeStoryTextSize(TextSizeEvent textSize)
	{
		// Title-size events are ignored; only story text changes the web view zoom.
		if (textSize.textSizerContext == TextSizer.TextSizerContext.StoryText)
		{
			if (webView !=null && textSize != null)
			{
	    		// The factor is a percentage, e.g. 110 gives setTextZoom(110).
	    		webView.setTextZoom((int) textSize.factor);
			}
		}
	}

    @Override
    public void setNewsItem(NewsItem newsItem)
    {
        // Only stores the item; the header and web view are not refreshed until setViews or
        // setWebView runs.
        this.newsItem = newsItem;
    }

    public void setPosition(int positionX, int positionY)
    {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public void setNBCWebViewLoadListener(NBCWebViewLoadListener listener)
    {
        this.listener = listener;
        // If a web view is already attached, the new listener is registered on it now; otherwise
        // setupWebView registers it when the web view is attached.
        if (webView != null)
        {
            webView.getNBCWebViewClient().registerNBCWebViewLoadListener(listener);
        }
    }

	@Override
	protected void findImportantViews(ViewGroup layout)
	{
        progressBar = (ProgressBar) layout.findViewById(R.id.storyProgressBar);
        byline = (TextView) layout.findViewById(R.id.byline);
		title = (TextView) layout.findViewById(R.id.title);
        age = (TextView) layout.findViewById(R.id.age);
        saveButton = (CheckBox) layout.findViewById(R.id.saveButton);
        shareButton = (ImageView) layout.findViewById(R.id.shareButton);
        // The thumbnail receives the raw main-art view; it may be null when the layout lacks that
        // id.
        if (mainArt != null) mainArt.setView(layout.findViewById(R.id.mainArt));
        storyScroll = (ScrollView) layout.findViewById(R.id.storyScroll);
		super.findImportantViews(layout);
	}

	private void setupSaveButton()
	{
		final Model model = new Model();

		System.out.println("********* SAVEBUTTON: "+saveButton);
		if (saveButton != null && this.newsItem != null)
		{
			// The listener is cleared before setChecked so that restoring the saved state does not
			// add or remove a favourite.
			saveButton.setOnCheckedChangeListener(null);
            saveButton.setChecked(model.getFavourites().isFavourite(this.newsItem.getId()));
            // The item id is kept in the tag and cast back to Integer in the listener, so the
            // listener acts on the id bound at setup time.
            saveButton.setTag(this.newsItem.getId());
			saveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
	            {
	                if(isChecked)
	                {
	                	model.getFavourites().addFavorite((Integer) buttonView.getTag());
	                }
	                else
	                {
	                   	model.getFavourites().removeFavorite((Integer) buttonView.getTag());
	                }

                    // The toast is shown for both adding and removing, with isChecked choosing
                    // which message.
                    ShareUtils.showSavedToast(isChecked, buttonView, Gravity.TOP | Gravity.LEFT);
	            }
	        }
	        );
		}
	}

	private void shareClick(View v)
	{
        if(this.newsItem!=null)
        {
            // The popup is anchored to the root view and built from the swatch for this item's id;
            // nothing happens when no item is bound.
            final SharePopup shareToPopup = new SharePopup(v.getRootView(), model.getNewsItemSwatch(this.newsItem.getId()));
            shareToPopup.onCreate();
            shareToPopup.showAtLocation(v.getRootView(), Gravity.CENTER,0,0);
        }
	}

	private void setupShareButton()
	{
		if (shareButton != null)
		{
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					shareClick(v);
				}
			});
		}
	}

	@Override
	public void setViews()
	{
		setupShareButton();
		setupSaveButton();
        setupTitle();
		// The web view is attached after the title and buttons; setupMainArt then shows or hides
		// the art the web view is laid out below.
		setupWebView(this.layout, this.positionX, this.positionY);
        setupMainArt();
	}

    /**
     * Reattaches the web view for the stored layout and position without rebinding the header
     * widgets.
     */
    public void setWebView()
    {
        setupWebView(this.layout, this.positionX, this.positionY);
    }

    public void resetWebView()
    {
        if (webView != null)
        {
            // Stops loading and detaches the view from contentLayout, but the webView field still
            // points to it.
            webView.stopLoading();

            ViewGroup contentLayout = (ViewGroup) this.layout.findViewById(R.id.contentLayout);
            contentLayout.removeView(webView);
        }
    }

	private void setupTitle()
	{
		if (this.newsItem != null && title!=null)
		{
			title.setVisibility(View.VISIBLE);
			title.setText(this.newsItem.getTitle());
		}
	}

	private void setupMainArt()
    { 
		// Only Spread articles show main art, age and byline; for any other type the art view is
		// hidden.
		if (this.newsItem != null && this.newsItem.getArticleType().equals(NewsItemArticleType.Spread) && this.mainArt.getView() != null)
		{
            this.mainArt.getView().setVisibility(View.VISIBLE);
            NBCImageLoader.ImageLoaderOptions imageLoaderOptions = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
            // Requests the spread_large tile size for the main image.
            imageLoaderOptions.setTargetImageSize(new NBCImageLoader.ImageSize(TileView.TileSize.spread_large.name()));

            if (this.newsItem.getMainArt() != null)
            {
                // fetch the image and show
                NBCImageLoader.getInstance().displayImage(this.newsItem.getMainArt().getUrl(), this.mainArt, imageLoaderOptions);

                if (this.byline != null)
                {
                    this.byline.setText(this.newsItem.getMainArt().getByline());
                }
                // Tapping the art opens the image activity for the art's original id.
                this.mainArt.getView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // open the image activity for the main art
                        ActivityStarter.startImageActivity(StoryView.this.mainArt.getView().getContext(), StoryView.this.newsItem.getMainArt().getOriginalId());
                    }
                });
            }
			if (this.age != null)
			{
				// Age text is relative to now, computed from the item's publish date.
				this.age.setText(NBCDateUtils.getDiffFromNow(this.newsItem.getPublished()));
			}
		}
        else if (this.mainArt.getView() != null)
        {
            this.mainArt.getView().setVisibility(View.GONE);
        }
	}

	private void setupWebView(final ViewGroup layout, final int positionX, final int positionY)
	{
		RelativeLayout contentLayout = (RelativeLayout) layout.findViewById(R.id.contentLayout);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if (this.mainArt != null &&  this.mainArt.getView() != null)
        {
            // With main art present the web view is placed below it, filling the rest of
            // contentLayout.
            lp.addRule(RelativeLayout.BELOW, this.mainArt.getView().getId());
        }
        if (contentLayout != null && this.newsItem != null)
        {
            // Fetch whatever web view the factory already holds for this slot, so a story shown
            // before can reuse its loaded page.
            webView = WebViewFactory.getRecycledInstance(positionX, positionY);
            // Example: the recycled view holds item 12 but this story is item 15, so a fresh
            // instance is created. A missing recycled view, one with no item, or one holding item
            // 15 takes the else branch.
            if (webView != null  &&  webView.getNewsItemReference() != null  &&  webView.getNewsItemReference().getId() != this.newsItem.getId())
            {
                // recycled instance is for a different article -- stop loading and use a new instance.
                webView.stopLoading();
                webView = WebViewFactory.createNewInstance(contentLayout, positionX, positionY, lp);
            }
            else
            {
                webView = WebViewFactory.addRecycledInstance(contentLayout, positionX, positionY, lp);
                // Progress under 100 means the recycled page is still loading, so the spinner and
                // loading flag are restored.
                if (webView.getProgress() < 100)
                {
                    // if the webview is not done loading, make sure the progress is visible
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    isLoading = true;
                }
            }
            // The listener is registered on whichever instance was chosen, so load callbacks reach
            // this view.
            webView.getNBCWebViewClient().registerNBCWebViewLoadListener(this.listener);
            webView.getNBCWebViewClient().setForceExternal(false);

            // When the view already holds this item, a visibility event is posted instead of
            // reloading; otherwise the item is loaded into the web view.
            if (webView.getNewsItemReference() != null  &&  webView.getNewsItemReference().getId() == this.newsItem.getId())
            {
                // webView already has the correct newsItem. Send notification that story visibilities should be updated.
                StoryComponentsChangeEvent storyComponentsChangeEvent = new StoryComponentsChangeEvent();
                storyComponentsChangeEvent.visibility = View.VISIBLE;
                storyComponentsChangeEvent.newsItemId = this.newsItem.getId();
                NBCApplication.getEventBus().post(storyComponentsChangeEvent);
            }
            else
            {
                // only update webView contents if it does not already hold this story
                webView.updateWebView(this.newsItem);
            }
        }
        else
        {
            if (webView != null)
            {
                webView.stopLoading();
            }
            // Without a content layout or item, a new instance is created and no item is loaded
            // into it.
            webView = WebViewFactory.createNewInstance(contentLayout, positionX, positionY, lp);
        }

        if (storyScroll != null)
        {
            // Each attach starts the story scrolled to the top.
            storyScroll.scrollTo(0, 0);
        }
	}

    public void onOverrideUrl()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void onPageLoadStart()
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}

        if (webView != null)
        {
            // A new page load also resets the web view's own scroll to the top.
            webView.scrollTo(0, 0);
        }
        isLoading = true;

        StoryComponentsChangeEvent storyComponentsChangeEvent = new StoryComponentsChangeEvent();
        storyComponentsChangeEvent.visibility = View.VISIBLE;
        // This dereferences newsItem, so the callback expects an item to be bound.
        storyComponentsChangeEvent.newsItemId = this.newsItem.getId();
        NBCApplication.getEventBus().post(storyComponentsChangeEvent);
	}

	public void onPageLoadFinish()
	{
		if (webView != null)
		{
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}

			// The native title is shown by setupTitle while the page loads and hidden once the web
			// content has finished.
			if (title != null)
			{
				title.setVisibility(View.GONE);
			}
		}
        isLoading = false;
	}

    public boolean isLoadingContent()
    {
        return isLoading;
    }

    public boolean hasContent()
    {
        // Content counts as present only after the web view has been measured with a nonzero
        // height.
        return (webView != null && webView.getMeasuredHeight() > 0);
    }

    public View getContentLayout()
    {
        return layout.findViewById(R.id.contentLayout);
    }

    public View getWebView()
    {
        // Returns the scroll container when the layout has one, otherwise the web view itself.
        return (storyScroll != null ? storyScroll : webView);
    }

    public void onLoadedNewsItem(NewsItem newsItem)
    {
        if (newsItem != null)
        {
            // Called with the item the web view reports as loaded; a null item records nothing and
            // posts nothing.
            EventTracker.trackPageView(newsItem);

            // fire an event for ads to update now that we have a news item;
            NBCApplication.getEventBus().post(new AdUpdateEvent(newsItem));
        }
    }
}
