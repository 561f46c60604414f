/*
 * Drives a slide-up panel whose SeekBar lets the user pick a text size for titles or story text as
 * a percentage. Seekbar progress is offset by 75, so percent = progress + 75, and every change
 * posts a TextSizeEvent for live preview. The value is persisted to SharedPreferences and to
 * static caches when tracking stops, when the backdrop is touched, or when the hide animation
 * ends. init must be called with the container before use; it registers on the bus, where a
 * TextSizerContext event switches between title and story mode and reloads the saved value.
 */
package com.brarelia.newsappcommon.views;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.TextSizeEvent;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.squareup.otto.Subscribe;

public class TextSizer
{
	/**
	 * Used as the SeekBar max, so titles range from 75 to 150 percent and stories
	 * (MAX_STORY_FACTOR 125) from 75 to 200 percent.
	 */
	private static final int MAX_TITLE_FACTOR = 75;
    private static final int MAX_STORY_FACTOR = 125;
	private SeekBar seekBar;
	private View layoutContainer;
    private View chooser;
    private View chooserContainer;
    /**
     * Shared by all instances and by the static getters.
     */
    private static SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

	/**
	 * Slide distance for the show and hide animations, read from the text_sizer_height dimension.
	 */
	private float height;
	private int lastProgress;
	private TextSizerContext textSizerContext;
	/**
	 * -1 marks a cached factor that has not been read from preferences yet.
	 */
	static float textSizeFactorTitle = -1;
    static float textSizeFactorStory = -1;


    private static final int TEXT_SIZE_MIN_PERCENT = 75;

	public enum TextSizerContext
	{
	    StoryText,
	    TitleText
	}

	public void init(View layoutContainer)
    {
		this.layoutContainer = layoutContainer;
        if (this.layoutContainer != null)
        {
		    findViews(layoutContainer);
		    setupListeners();
			// A new sizer starts in title mode until a TextSizerContext event switches it.
			this.textSizerContext = TextSizerContext.TitleText;
			setDefaults();
			NBCApplication.getEventBus().register(this);
		}
	}
	
	/**
	 * Call this when TextSizer should stop listening to events - deregister from the event bus
	 */
	public void unregisterFromEvents()
	{
		NBCApplication.getEventBus().unregister(this);
	}

	private void setDefaults()
	{
        int textSizeFactor=0;

        if (seekBar != null)
        {
            switch (textSizerContext)
            {
                case StoryText:
                	textSizeFactor = prefs.getInt("textSizeFactorStory", 100);
        			seekBar.setMax(MAX_STORY_FACTOR);
                	break;
                case TitleText:
                	textSizeFactor = prefs.getInt("textSizeFactorTitle", 100);
                	seekBar.setMax(MAX_TITLE_FACTOR);
                	break;
                default:
                	break;
            }

            this.height = seekBar.getResources().getDimension(R.dimen.text_sizer_height);

            // A stored factor of 100 gives progress 25; with no stored value the default 100 is
            // used.
            seekBar.setProgress(textSizeFactor - TEXT_SIZE_MIN_PERCENT);
        }

		if (chooser != null)
		{
			// The chooser is stretched to the device width.
			chooser.getLayoutParams().width = GlobalVals.deviceWidth;
		}
	}

	private void findViews(View layoutContainer)
	{
		chooser = layoutContainer.findViewById(R.id.chooser);
		chooserContainer = layoutContainer.findViewById(R.id.chooserContainer);
		this.seekBar = (SeekBar) layoutContainer.findViewById(R.id.seekBar);
	}

	@Subscribe
	public void onChangeTextSizerContext(TextSizerContext textSizerContext)
	{
		this.textSizerContext = textSizerContext;
		// Switching mode reloads the saved value and max range for the new context.
		setDefaults();
	}

    private void setupListeners()
    {
        if (seekBar != null)
        {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // Releasing the thumb persists the current size.
                    saveSettings();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    lastProgress = progress;
                    TextSizeEvent textSize = new TextSizeEvent();
                    textSize.textSizerContext = textSizerContext;
                    // Example: progress 40 posts factor 115; this is a live preview and is not
                    // persisted here.
                    textSize.factor = progress + TEXT_SIZE_MIN_PERCENT;
                    NBCApplication.getEventBus().post(textSize);
                }
            });
        }

        if (layoutContainer != null)
        {
            layoutContainer.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(final View v, final MotionEvent event)
                {
                    // A touch on the backdrop closes the panel, saves, and consumes the event;
                    // hide also saves again when its animation ends.
                    TextSizer.this.hide();
                    saveSettings();
                    return true;
                }
            });
        }

        if (chooserContainer != null)
        {
            chooserContainer.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Consuming touches inside the panel keeps them from reaching the backdrop
                    // listener that closes it.
                    return true;
                }
            });
        }
    }

    public static float getUserTextSizeTitle()
    {
    	// Lazily read once; later calls return the cached value, which saveSettings keeps current.
    	if(textSizeFactorTitle == -1)
    	{
    		textSizeFactorTitle = prefs.getInt("textSizeFactorTitle", 100);
    	}
    	return textSizeFactorTitle;
    }

    public static float getuserTextSizeStory()
    {
        if (textSizeFactorStory == -1)
        {
            textSizeFactorStory = prefs.getInt("textSizeFactorStory", 100);
        }
        return textSizeFactorStory;
    }

    private void saveSettings()
    {
		// Reads the seek bar directly, so seekBar must be set before this runs.
		int newSizeFactor = seekBar.getProgress() + TEXT_SIZE_MIN_PERCENT;
		String prefKey = "textSizeFactorStory";
		switch (textSizerContext)
        {
            case StoryText:
        		prefKey = "textSizeFactorStory";
            	// Story mode also pushes the size to the web views held by the factory.
            	WebViewFactory.applyWebViewTextSizeFactor(lastProgress + TEXT_SIZE_MIN_PERCENT);
            	textSizeFactorStory = newSizeFactor;
                break;
            case TitleText:
        		prefKey = "textSizeFactorTitle";
            	textSizeFactorTitle = newSizeFactor;
                break;
            default:
            	break;
        }
        // commit writes the preference synchronously before returning.
        prefs.edit().putInt(prefKey, newSizeFactor).commit();
    }

	public void toggle()
	{
        if (layoutContainer != null)
        {
            // Anything other than VISIBLE, including INVISIBLE after a hide, counts as hidden.
            if (layoutContainer.getVisibility() != View.VISIBLE)
            {
                show();
            }
            else
            {
                hide();
            }
        }
    }

    public void show()
	{
        if (chooserContainer != null)
        {
        	layoutContainer.setVisibility(View.VISIBLE);
            // Slides the panel up from height below its resting place to zero offset over 500 ms.
            TranslateAnimation an = new TranslateAnimation(0f, 0f, height, 0f);
            an.setDuration(500);
            chooserContainer.setVisibility(View.VISIBLE);
            chooserContainer.startAnimation(an);
        }
    }

    public void hide()
	{
        if (layoutContainer != null)
        {
            TranslateAnimation an = new TranslateAnimation(0f, 0f, 0f, height);
            an.setDuration(500);
            an.setAnimationListener(new Animation.AnimationListener()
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
                    // After the slide-down the backdrop is hidden, the finished animation cleared
                    // and the size saved.
                    layoutContainer.setVisibility(View.INVISIBLE);
                    chooserContainer.clearAnimation();
                    saveSettings();
                }
            });
            // Visibility is set before animating so the panel is left hidden once the slide-down
            // ends.
            chooserContainer.setVisibility(View.INVISIBLE);
            chooserContainer.startAnimation(an);
        }
    }

    public boolean isShown()
    {
        // Shown means the panel itself is visible, not just the backdrop.
        return (chooserContainer!=null && chooserContainer.getVisibility()==View.VISIBLE);
    }

    public static void registerTitleTextSizeChange(TextView title, TextView bigText)
    {
		// The tag marks a view as registered, so repeated calls never register the same TextView
		// twice.
		if(title!=null && title.getTag(R.id.tagId_textChange) ==null)
		{
			NBCApplication.getEventBus().register(title);
			title.setTag(R.id.tagId_textChange,true);
		}

		if(bigText!=null && bigText.getTag(R.id.tagId_textChange)==null)
		{
			NBCApplication.getEventBus().register(bigText);
			bigText.setTag(R.id.tagId_textChange,true);
		}
	}
	
	public static void unregisterTitleTextSizeChange(TextView title, TextView bigText)
	{
		if (title != null && title.getTag(R.id.tagId_textChange) != null)
		{
			NBCApplication.getEventBus().unregister(title);
			// Clearing the tag lets a later registerTitleTextSizeChange register the view again.
			title.setTag(R.id.tagId_textChange, null);
		}
		if (bigText != null && bigText.getTag(R.id.tagId_textChange) != null)
		{
			NBCApplication.getEventBus().unregister(bigText);
			bigText.setTag(R.id.tagId_textChange, null);
		}
	}
}
