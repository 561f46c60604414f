/*
 * Shows a playlist of video clips on a tablet as a ViewPager with one page per clip. clipStream
 * holds the clips, and adClipStream holds an optional ad item at the same index as each clip.
 * setClips, enqueueVideo and playVideo change these lists and move the pager. Every page selection
 * goes through onPagerPageChange, which pauses all pages and starts the new page only when
 * shouldAutoPlay was set beforehand. VideoPagerAdapter builds each page and wraps it in a
 * VideoLayout that wires the prepare, completion, error and controller listeners. A peek view
 * previews the next clip and slides in or out as the controller shows and hides.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.VideoPlaylistEvent;
import com.brarelia.newsappcommon.chromecast.ChromecastManager;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoPlayerControlTablet extends RelativeLayout implements VideoPlayerControl {

    /**
     * The pager's current item index is used directly as the index into both clipStream and
     * adClipStream.
     */
    protected ViewPager pager;
    /**
     * Smallest video width, derived from minHeight in calculateMinimumDimensions with a 16:9
     * aspect ratio.
     */
    protected int minWidth;
    /**
     * Smallest video height; the height scale factor 0 in getDesiredVideoHeight maps to this
     * value.
     */
    protected int minHeight;

    /**
     * Replaces the pager's internal scroller through reflection so slides can use a fixed
     * duration; it stays null if the reflection in setupPagerScoller fails.
     */
    private FixedSpeedScroller pagerScroller;
    /**
     * Optional: findViews only looks it up when the layout defines a peekLayout id, so each use
     * checks it for null.
     */
    private View peekLayout;
    private Runnable nextPeekRunnable;
    /**
     * One-shot flag: onPagerPageChange starts the newly selected clip when it is set and clears it
     * at once.
     */
    private boolean shouldAutoPlay;
    /**
     * System long animation time; 80% of it is the delay before delayed playback in playNext and
     * before the peek slides in during insertNewPeek.
     */
    private int splitPaneAnimDuration;

    /**
     * Written in onPause from the focused clip and sought back to in onResume.
     */
    private int vidPos; // Stores video position
    /**
     * Null until setClips runs or getCurrentVideo fills it from the model; the adapter reports
     * zero pages while it is null.
     */
    protected CopyOnWriteArrayList<VideoNewsItem> clipStream;
    /**
     * Kept the same length as clipStream, with null where a clip has no ad, so the ad at index i
     * belongs to clip i.
     */
    private CopyOnWriteArrayList<NewsItem> adClipStream = new CopyOnWriteArrayList<>();
    /**
     * Height range over which the video scales. With the MAX_VALUE defaults, doOnSizeChanged never
     * rescales until notifySnapPointsChange supplies real values.
     */
    private int midY = Integer.MAX_VALUE, maxY = Integer.MAX_VALUE;

    /**
     * Minimum video height as a fraction of the shorter screen side.
     */
    private static final float MIN_VIDHEIGHT_RATIO = 0.42F;

    /**
     * Set by notifySnappedPosition and read only by adjustMediaControllerPaddings to choose the
     * compact layout.
     */
    private boolean isQuarterView;

    /**
     * True while the controller uses the compact quarter-view layout; showNextPeek does nothing
     * while it is set.
     */
    private boolean nextPeekHidden;

    /**
     * Returned by getPosition when no clip has the requested id.
     */
    private static final int NO_POSITION = -1;

    public VideoPlayerControlTablet(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerControlTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerControlTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Rescales the pages for the new height before handing the change to the superclass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        doOnSizeChanged(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Order matters: findViews must set pager and peekLayout before setupPager and setupPeekClick
     * use them, and the minimum sizes must exist before any page is sized.
     */
    private void init(Context context) {
        LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.videoplayer_control, this);
        findViews();
        calculateMinimumDimensions();
        setupPager();
        setupPeekClick(peekLayout);
    }

    /**
     * requestFocus is called so that getFocusedChild returns the current page. The result is true
     * only when a video view was found and pausing it did not throw.
     */
    @Override
    public boolean pauseVideo() {
        boolean cancelled = false;
        pager.requestFocus();
        View view = pager.getFocusedChild();
        //First we check if we have a video playing in our list
        if (view != null) {
            VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
            if (videoView != null) {
                try {
                    videoView.pause();
                    cancelled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cancelled;
    }

    /**
     * Unregisters the title text-size listeners of every page the adapter still tracks.
     */
    @Override
    public void onDestroy() {
        VideoPagerAdapter adapter = (VideoPagerAdapter)pager.getAdapter();
        adapter.clearViews();
    }

    /**
     * Pauses the focused clip and records its position, then pauses the ad update runnable on
     * every attached page. Finally it stops all registered media players.
     */
    @Override
    public void onPause() {
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if(layout != null) {
            VideoView videoView = (VideoView) layout.findViewById(R.id.videoView);
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            vidPos = videoView.getCurrentPosition();
        }
        for(int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);
            if(view != null) {
                NBCVideoView videoView = (NBCVideoView)view.findViewById(R.id.videoView);
                videoView.pauseAdUpdateRunnable();
            }
        }
        VideoViewObserver.notifyStop();
    }

    /**
     * Seeks the focused clip back to vidPos and shows its controller for the app's timeout; it
     * does not call start. Ad update runnables resume on every attached page.
     */
    @Override
    public void onResume() {
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if(layout != null) {
            VideoView videoView = (VideoView)layout.findViewById(R.id.videoView);
            NBCMediaController mediaController = (NBCMediaController)layout.findViewById(R.id.videoController);
            videoView.seekTo(vidPos);
            mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
        }
        for(int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);
            if(view != null) {
                NBCVideoView videoView = (NBCVideoView)view.findViewById(R.id.videoView);
                videoView.resumeAdUpdateRunnable();
            }
        }
    }

    /**
     * Stores the heights between which doOnSizeChanged scales the video from minimum to full size.
     */
    public void notifySnapPointsChange(int midY, int maxY) {
        this.midY = midY;
        this.maxY = maxY;
    }

    public void notifySnappedPosition(boolean isQuarterView) {
        this.isQuarterView = isQuarterView;
    }

    /**
     * Takes the shorter device side so the minimum is the same in both orientations. Example: an
     * 800x1280 device gives 800 * 0.42 = 336 high and 336 / 0.5625 = 597 wide, after truncation.
     */
    private void calculateMinimumDimensions() {

        minHeight = (int) ((GlobalVals.deviceHeight < GlobalVals.deviceWidth ? GlobalVals.deviceHeight : GlobalVals.deviceWidth) * MIN_VIDHEIGHT_RATIO);
        minWidth = (int) (minHeight / 0.5625F);

        // The animation length is read here once and used later for the playback and peek delays.
        splitPaneAnimDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    /**
     * Fills the peek with the clip after position, if there is one; with position -1 it previews
     * clip 0.
     */
    private void setupInitialPeek(int position) {
        if (position + 1 < clipStream.size()) {
            VideoNewsItem vid = clipStream.get(position + 1);
            setNextPeek(peekLayout, vid);
        }
    }

    public int getVideoMinHeight() {
        return minHeight;
    }

    /**
     * Replaces the playlist and resets the ad list to one null per clip, so ads passed earlier are
     * dropped. A startPos of -1 leaves the current page as it is.
     */
    @Override
    public void setClips(ArrayList<VideoNewsItem> clips, int startPos, boolean autoPlay) {
        clipStream = new CopyOnWriteArrayList<>(clips);
        adClipStream.clear();
        for(int i=0;i<clipStream.size();i++){
            adClipStream.add(null);
        }
        pager.getAdapter().notifyDataSetChanged();
        shouldAutoPlay = autoPlay;
        if (startPos > -1) {
            // setCurrentItem fires no page change when the pager is already on startPos, so the
            // handler is called directly to apply shouldAutoPlay.
            if (pager.getCurrentItem() == startPos) {
                onPagerPageChange(startPos); //in order to get shouldAutoPlay applied in case no page change is being triggered by setting item position here.
            } else {
                pager.setCurrentItem(startPos);
            }
        }
        setupInitialPeek(startPos);
    }

    /**
     * Looks up the clip's index by id. If no page has focus yet because layout is still pending,
     * playback waits for the next global layout, and the listener removes itself so it runs only
     * once.
     */
    @Override
    public void playVideo(final VideoNewsItem clip, final NewsItem adNewsItem) {
        if (clip != null) {
            final int position = getPosition(clip.getId());
            pager.requestFocus();
            View layout = pager.getFocusedChild();
            if(layout == null) {
                ViewTreeObserver obs = pager.getViewTreeObserver();
                obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pager.requestFocus();
                        View layout = pager.getFocusedChild();
                        playVideoBase(layout, position, clip, adNewsItem);
                        ViewTreeObserver obs = pager.getViewTreeObserver();
                        obs.removeGlobalOnLayoutListener(this);
                    }
                });
            } else {
                playVideoBase(layout, position, clip, adNewsItem);
            }
        }
    }

    /**
     * Maps the height inside the midY to maxY range onto a scale of 0 to 1. Example: midY 400,
     * maxY 800 and h 600 give (600 - 400) / 400 = 0.5. Nothing is rescaled while snapped to the
     * top.
     */
    protected void doOnSizeChanged(int w, int h) {
        if (h >= midY && h <= maxY && GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
            updatePagerItemLayout((h - midY + 0F) / (maxY - midY));
        }
    }

    /**
     * Handles three cases: the clip is the current page and already playing, so a toast is shown;
     * the clip is in the list, so its ad is stored and the pager slides to it; or the clip is new,
     * so it is inserted after the current page and the pager slides there.
     */
    private void playVideoBase(View layout, int position, VideoNewsItem clip, NewsItem adNewsItem) {
        if(layout != null) {
            VideoView videoView = (VideoView) layout.findViewById(R.id.videoView);
            if(videoView != null) {
                if (position == pager.getCurrentItem() && videoView.isPlaying()) {
                    Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.video_is_playing), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (position > -1) {
                    if (adNewsItem!=null && position<adClipStream.size()){
                        adClipStream.set(position,adNewsItem);
                    }
                    // showNext moves to its argument plus one, so position - 1 lands on the clip
                    // itself. Example: a clip at index 0 gives showNext(-1), which selects page 0.
                    playNext(position - 1);
                } else {
                    // The new clip is inserted at current + 1, so playNext(current) slides the
                    // pager to it.
                    enqueueVideoBase(clip, adNewsItem);
                    playNext(pager.getCurrentItem());
                }
            }
        }
    }

    /**
     * Clips whose id is already in the playlist are refused with a toast. Otherwise the clip goes
     * after the current page and the peek shows it.
     */
    @Override
    public void enqueueVideo(VideoNewsItem clip, NewsItem adNewsItem) {
        if (clip != null) {
            int pos = getPosition(clip.getId());
            if (pos > -1) {
                // toast video is in playlist
                Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.video_in_playlist), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                enqueueVideoBase(clip, adNewsItem);
                insertNewPeek();
            }
        }
    }

    /**
     * Linear scan that returns the first index whose clip id matches; null entries are skipped.
     */
    private int getPosition(int videoId) {
        int position = NO_POSITION;
        if (clipStream != null) {
            for (int i = 0; i < clipStream.size(); i++) {
                VideoNewsItem video = clipStream.get(i);
                if (video != null && video.getId() == videoId) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Inserts the clip right after the current page. Example: with current item 2 and five clips,
     * the clip goes to index 3; if the list is shorter than that index, the clip is appended
     * instead.
     */
    private void enqueueVideoBase(VideoNewsItem clip, NewsItem adNewsItem) {
        if (pager != null && clipStream != null) {
            int position = pager.getCurrentItem() + 1;
            if (position < clipStream.size()) {
                clipStream.add(position, clip);
            } else {
                clipStream.add(clip);
            }
            // An ad entry is always added, null when no ad is given, so ad indices stay aligned.
            if (adClipStream!=null) {
                if (position < adClipStream.size()) {
                    // insert ad for the enqueued video
                    adClipStream.add(position, adNewsItem);
                } else {
                    adClipStream.add(adNewsItem);
                }
            }
            // notifyDataSetChangedIgnoreCurrent keeps the current page's view in place, so a
            // playing clip is not torn down by the insert.
            VideoPagerAdapter adapter = (VideoPagerAdapter)pager.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChangedIgnoreCurrent();
            }
        }
    }

    private void findViews() {
        pager = (ViewPager)findViewById(R.id.pager);
        // The peek view exists only in some layouts, so its id is checked by name before lookup.
        if (NBCResourceUtils.idExists("peekLayout")) {
            peekLayout = findViewById(R.id.peekLayout);
        }
    }

    /**
     * Installs the adapter, sends every page selection to onPagerPageChange, and swaps in the
     * fixed-speed scroller.
     */
    private void setupPager() {
        if(pager != null) {
            pager.setAdapter(new VideoPagerAdapter());
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    onPagerPageChange(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            setupPagerTouchListener();
            setupPagerScoller();
        }
    }

    /**
     * Order of steps: the peek flies away, every attached page is paused with its controller
     * hidden, and the new clip starts if shouldAutoPlay was set. Registered players are then
     * stopped, and the scroller speed is restored after showNext or showPrev set it to 1000 ms.
     */
    protected void onPagerPageChange(int position) {
        flyAwayNextPeek();
        //Release other players
        for(int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);
            if(view != null) {
                NBCVideoView videoView = (NBCVideoView)view.findViewById(R.id.videoView);
                if (videoView != null) {
                    try {
                        videoView.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NBCMediaController controller = (NBCMediaController)view.findViewById(R.id.videoController);
                if (controller != null) {
                    controller.hide();
                }
                // One playlist event is posted for each attached page, not once per page change.
                NBCApplication.getEventBus().post(new VideoPlaylistEvent(false, false, true));
            }
        }
        if (shouldAutoPlay) {
            // Cleared before starting, so later page changes made by swiping do not autoplay.
            shouldAutoPlay = false;
            VideoNewsItem videoNewsItem = clipStream.get(position);
            NewsItem adNewsItem = null;
            if(position < adClipStream.size()) {
                adNewsItem = adClipStream.get(position);
            }
            videoStart(videoNewsItem, adNewsItem);
        }
        VideoViewObserver.notifyStop();
        removeCallbacks(nextPeekRunnable);
        pagerScroller.resetDuration();
    }

    /**
     * Resizes every attached page for a scale between minimum (0) and full (1) size.
     */
    public void updatePagerItemLayout(float scaleFactor) {
        int desiredWidth = getDesiredVideoWidth(scaleFactor);
        int desiredHeight = getDesiredVideoHeight(scaleFactor);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) pager.getChildAt(i);
            ImageView mainArt = (ImageView) child.findViewById(R.id.mainArt);
            //due to the magic of this kind of layout, one can never know if main art or video is being drawn while scrolling.
            //In order to prevent a switch in size, it has to be resized separately
            VideoView videoView = (VideoView) child.findViewById(R.id.videoView);
            View playContainer = child.findViewById(R.id.playContainer);
            NBCMediaController controller = (NBCMediaController) child.findViewById(R.id.videoController);
            // The video and controller are only resized once the art is hidden, which means the
            // video is the visible element.
            if (mainArt.getVisibility() != View.VISIBLE) {
                videoView.getLayoutParams().width = desiredWidth;
                videoView.getLayoutParams().height = desiredHeight;
                controller.getLayoutParams().width = desiredWidth;
                controller.getLayoutParams().height = desiredHeight;
                adjustMediaControllerPaddings(controller);
            }
            mainArt.getLayoutParams().width = desiredWidth;
            mainArt.getLayoutParams().height = desiredHeight;
            if (playContainer != null) {
                playContainer.getLayoutParams().width = desiredWidth;
                playContainer.getLayoutParams().height = desiredHeight;
            }
        }
    }

    /**
     * Picks one of three controller layouts. Middle snap, landscape and quarter view give a
     * compact layout with the duration hidden, small padding and the peek suppressed. Bottom snap
     * in landscape, or middle snap in portrait, gives large padding. Every other case gives small
     * padding.
     */
    protected void adjustMediaControllerPaddings(NBCMediaController controller) {
        if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isQuarterView) {
            controller.setDurationTextVisibility(INVISIBLE);
            controller.setProgressBarPadding((int)getResources().getDimension(R.dimen.scrubber_padding_small));
            nextPeekHidden = true;
        } else {
            if ((GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE)) {
                controller.setDurationTextVisibility(VISIBLE);
                controller.setProgressBarPadding((int)getResources().getDimension(R.dimen.scrubber_padding_large));
            } else {
                controller.setDurationTextVisibility(VISIBLE);
                controller.setProgressBarPadding((int)getResources().getDimension(R.dimen.scrubber_padding_small));
            }
            nextPeekHidden = false;
        }
    }

    /**
     * In landscape the full width is derived from the measured height at 16:9; in portrait it is
     * the measured width. Example in portrait: measured width 1000, minWidth 597 and scale 0.5
     * give 597 + 403 * 0.5 = 798.
     */
    protected int getDesiredVideoWidth(float scaleFactor) {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
             (int) (minWidth + ((getMeasuredHeight() / 0.5625F - minWidth) * scaleFactor)) :
             (int) (minWidth + ((getMeasuredWidth() - minWidth) * scaleFactor));
    }

    /**
     * In landscape the full height is the measured height; in portrait it is the measured width at
     * 16:9. Example: width 1000 gives 562.5, so minHeight 336 with scale 0.5 gives 336 + 226.5 *
     * 0.5 = 449.
     */
    protected int getDesiredVideoHeight(float scaleFactor) {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
            (int) (minHeight + ((getMeasuredHeight() - minHeight) * scaleFactor)) :
            (int) (minHeight + ((getMeasuredWidth() * 0.5625F - minHeight) * scaleFactor));
    }

    /**
     * Returning false leaves all touch handling to the pager itself.
     */
    private void setupPagerTouchListener() {
        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Writes ViewPager's private mScroller field. Any reflection failure is swallowed, which
     * leaves pagerScroller null and the default scroller in place.
     */
    private void setupPagerScoller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            pagerScroller = new FixedSpeedScroller(pager.getContext(), new DecelerateInterpolator());
            mScroller.set(pager, pagerScroller);
        } catch (NoSuchFieldException e) {
            //Suppress
        } catch (IllegalArgumentException e) {
            //Suppress
        } catch (IllegalAccessException e) {
            //Suppress
        }
    }

    /**
     * Loads the next clip's art into the peek thumbnail and sets its title; it does nothing when
     * either argument is null.
     */
    private void setNextPeek(final View peekLayout, final VideoNewsItem nextVideoNewsItem) {
        if (nextVideoNewsItem != null && peekLayout != null) {
            NBCTextView nextTitle = (NBCTextView) peekLayout.findViewById(R.id.textViewNextTitle);
            Thumbnail nextPeek = new ImageViewThumbnail();
            nextPeek.setView((ImageView) peekLayout.findViewById(R.id.imageViewNextPeek));
            ImageNewsItem mainArtNextNewsItem = nextVideoNewsItem.getMainArt();
            if (nextPeek != null && mainArtNextNewsItem !=null) {
                NBCImageLoader.getInstance().displayImage(nextVideoNewsItem.getMainArt().getUrl(), nextPeek);
            }
            if (nextTitle != null) {
                StoryDetailsReaderViewTablet.setTitleText(nextVideoNewsItem.getTitle(), nextTitle);
            }
        }
    }

    /**
     * On touch down the pager advances one page and the peek hides at once. Returning true
     * consumes every touch event on the thumbnail.
     */
    void setupPeekClick(final View peekLayout) {
        if (peekLayout != null) {
            ImageView nextPeek = (ImageView) peekLayout.findViewById(R.id.imageViewNextPeek);
            if (nextPeek != null) {
                nextPeek.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            showNext(pager.getCurrentItem());
                            //Hide immediately
                            peekLayout.setVisibility(INVISIBLE);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Shows the clip at position in the peek. The peek becomes visible when the animation starts
     * and slides in from the right screen edge over one second.
     */
    private void showNextPeek(final int position) {
        if (peekLayout != null && !nextPeekHidden) {
            if (position < clipStream.size()) {
                VideoNewsItem vid = clipStream.get(position);
                setNextPeek(peekLayout, vid);
                TranslateAnimation fadeIn = new TranslateAnimation(GlobalVals.deviceWidth, 0F, 0F, 0F);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        peekLayout.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                fadeIn.setDuration(1000);
                peekLayout.clearAnimation();
                peekLayout.startAnimation(fadeIn);
            }
        }
    }

    /**
     * Previews the clip that was just inserted after the current page. The peek is hidden first,
     * then shown after 80% of the split-pane animation time and slid across from the left. It ends
     * GONE when the slide finishes.
     */
    public void insertNewPeek() {
        if (peekLayout != null) {
            setNextPeek(peekLayout, clipStream.get(pager.getCurrentItem() + 1));
            final TranslateAnimation slideIn = new TranslateAnimation(-GlobalVals.deviceWidth, peekLayout.getMeasuredWidth(), 0F, 0F);
            slideIn.setDuration(1000);
            slideIn.setInterpolator(new DecelerateInterpolator());
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    peekLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            peekLayout.setVisibility(GONE);
            peekLayout.clearAnimation();
            peekLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    peekLayout.setVisibility(VISIBLE);
                    peekLayout.startAnimation(slideIn);
                }
            }, (int) (splitPaneAnimDuration * 0.8));
        }
    }

    /**
     * Slides to position + 1 with autoplay set, so the page change starts that clip. After the
     * delay, the clip at the pager's current item is also started, which covers the case where no
     * page change fires.
     */
    private void playNext(final int position) {
        showNext(position);
        shouldAutoPlay = true;
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentItem = pager.getCurrentItem();
                if (currentItem < clipStream.size()) {
                    VideoNewsItem videoNewsItem = clipStream.get(currentItem);
                    NewsItem adNewsItem = null;
                    if(currentItem<adClipStream.size()){
                         adNewsItem = adClipStream.get(currentItem);
                    }
                    videoStart(videoNewsItem, adNewsItem);
                }
            }
        }, (int) (splitPaneAnimDuration * 0.8));
    }

    /**
     * Does nothing at the last clip. When autoplay is not already requested, it carries over the
     * current page's playing state, so a playing clip leads to the next clip starting. The slide
     * is fixed to one second.
     */
    private void showNext(int position) {
        if (position + 1 < clipStream.size()) {
            View videoLayout = pager.getFocusedChild();
            if (!shouldAutoPlay) {
                if (videoLayout != null) {
                    VideoView videoView = (VideoView) videoLayout.findViewById(R.id.videoView);
                    if(videoView != null) {
                        shouldAutoPlay = videoView.isPlaying();
                    }
                }
            }
            pagerScroller.setDuration(1000);
            pager.setCurrentItem(position + 1, true);
        }
    }

    /**
     * Mirror of showNext: does nothing on the first page and carries over the playing state the
     * same way.
     */
    private void showPrev(int position) {
        if (position > 0) {
            View videoLayout = pager.getFocusedChild();
            if (!shouldAutoPlay) {
                if (videoLayout != null) {
                    VideoView videoView = (VideoView) videoLayout.findViewById(R.id.videoView);
                    if(videoView != null) {
                        shouldAutoPlay = videoView.isPlaying();
                    }
                }
            }
            pagerScroller.setDuration(1000);
            pager.setCurrentItem(position - 1, true);
        }
    }

    /**
     * Requests focus first so that the focused child is the current page.
     */
    @Override
    public View getCurrentVideoView() {
        pager.requestFocus();
        return pager.getFocusedChild();
    }

    /*
     * view to maximize
     */
    protected void mainArtClick(View viewToManipulate) {
        // To do in subclasses
    }

    /**
     * The view is made invisible at once, but the running animation still draws it sliding left
     * and fading out over half a second.
     */
    private void flyAwayNextPeek() {
        if (peekLayout != null && peekLayout.getVisibility() == VISIBLE) {
            peekLayout.clearAnimation();
            peekLayout.setVisibility(INVISIBLE);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new TranslateAnimation(0F, -GlobalVals.deviceWidth, 0F, 0F));
            animation.addAnimation(new AlphaAnimation(1F, 0F));
            animation.setDuration(500);
            peekLayout.startAnimation(animation);
        }
    }

    /**
     * Same as flyAwayNextPeek, except the peek slides right by its own width.
     */
    private void hideNextPeek() {
        if (peekLayout != null && peekLayout.getVisibility() == VISIBLE) {
            peekLayout.clearAnimation();
            peekLayout.setVisibility(INVISIBLE);
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new TranslateAnimation(0F, peekLayout.getMeasuredWidth(), 0F, 0F));
            animation.addAnimation(new AlphaAnimation(1F, 0F));
            animation.setDuration(500);
            peekLayout.startAnimation(animation);
        }
    }

    /**
     * Inner class that keeps track of media players and manages their state
     */
    static class VideoViewObserver {
        /**
         * Players keyed by hashCode. They are registered in onPrepared and dropped all at once in
         * notifyStop.
         */
        static final Hashtable<Integer, MediaPlayer> players = new Hashtable<>();

        static void register(MediaPlayer mediaPlayer) {
            VideoViewObserver.players.put(mediaPlayer.hashCode(), mediaPlayer);
        }

        /**
         * Stops all the registered media players
         */
        static void notifyStop() {
             // A player in an invalid state throws IllegalStateException from isPlaying or stop;
             // that is ignored so the remaining players are still stopped.
             for (MediaPlayer mediaPlayer : VideoViewObserver.players.values()) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (IllegalStateException e) {
                    //Squash
                }
            }
            // Clearing the map means each registered player is stopped at most once; it must
            // register again on its next prepare.
            VideoViewObserver.players.clear();
        }

    }

    /**
     * Per-page holder. The adapter stores it as a tag on the page view so that destroyItem can
     * find it and release its listeners.
     */
    private class VideoLayout {
        NBCVideoView videoView;
        Thumbnail mainArt = new ImageViewThumbnail();
        NBCTextView title;
        View progressBar;
        View playIcon;
        View playContainer;
        NBCMediaController mediaController;
        /**
         * Computed by getUserTitleSize and applied in setupTitle.
         */
        private float userTitleSize;
        TextView captionsView;
        VideoNewsItem vidItem;

        void findViews(View layout) {
            videoView = (NBCVideoView) layout.findViewById(R.id.videoView);
            mainArt.setView((ImageView) layout.findViewById(R.id.mainArt));
            title = (NBCTextView) layout.findViewById(R.id.title);
            progressBar = layout.findViewById(R.id.progressBar);
            playIcon = layout.findViewById(R.id.playIcon);
            mediaController = (NBCMediaController) layout.findViewById(R.id.videoController);
            captionsView = (TextView) layout.findViewById(R.id.captionText);
            playContainer =  layout.findViewById(R.id.playContainer);
        }

        /**
         * The user factor is a percentage. Example: a default size of 20 px with factor 120 gives
         * 20 * 1.2 = 24 px.
         */
        public void getUserTitleSize() {
            // Get user set text size and calculate computed size of title
            float textSizeFactor = TextSizer.getUserTextSizeTitle();
            userTitleSize = (title.getDefaultTextSize() * (textSizeFactor / 100F));
        }

        /**
         * Art click, sizing, image loading and the title size are set up only when the art view
         * and the clip's art both exist. Playback, controller and button listeners are always
         * wired.
         */
        void setInitial(final VideoNewsItem videoNewsItem, final int position, final NewsItem adNewsItem) {
            vidItem = videoNewsItem;
            ImageNewsItem mainArtNewsItem = videoNewsItem.getMainArt();
            if (mainArt != null &&  mainArt.getView() != null && mainArtNewsItem != null) {
                ((ImageView)mainArt.getView()).setMaxWidth(GlobalVals.deviceWidth);
                mainArt.getView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainArtClick(title);
                    }
                });
                setLayout();
                NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
                final Animation fadeIn = AnimationUtils.loadAnimation(videoView.getContext(), R.anim.tile_fade_in);

                options.setDisplayInAnimation(fadeIn);
                options.setLoadingImageRes(R.drawable.empty_tile_video);
                NBCImageLoader.getInstance().displayImage(videoNewsItem.getMainArt().getUrl(), mainArt, options);

                getUserTitleSize();
                TextSizer.registerTitleTextSizeChange(title, null);
            }
            setPlayClick(videoNewsItem, adNewsItem);
            setOnPrepared(videoNewsItem);
            setOnComplete(position);
            setOnError();
            videoView.setCustomMediaController(mediaController);
            videoView.setProgressBar(progressBar);
            // Touch down toggles the controller; padding is re-evaluated whenever it is shown.
            // Returning true consumes the touch.
            videoView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                            adjustMediaControllerPaddings(mediaController);
                        }
                    }
                    return true;
                }
            });
            mediaController.setMinimizeMaximizeListener();
            setupOnVisbilityChange(position);
            setupTitle(videoNewsItem);
            setupCCButton();
            setupShareButton(videoNewsItem);
            setupSaveButton(videoNewsItem);
            setupNextPrevButtons();
        }

        /**
         * Undoes the registration made in setInitial so the text sizer no longer holds this page's
         * title.
         */
        public void clearView() {
            TextSizer.unregisterTitleTextSizeChange(title, null);
        }

        /**
         * Resets the text size only when it differs from the user size, then mirrors the title
         * into the controller.
         */
        private void setupTitle(VideoNewsItem videoNewsItem) {
            if (title != null) {
                title.setText(videoNewsItem.getTitle());
                // Set font size to user specified value
                if(title.getTextSize() != userTitleSize) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTitleSize);
                }
            }
            mediaController.setTitle(videoNewsItem.getTitle());
        }

        /**
         * The peek follows the controller's visibility. It is skipped while a pre-roll ad plays
         * and on the last clip, where there is no next clip to preview.
         */
        private void setupOnVisbilityChange(final int position) {
            mediaController.setMediaControllerVisibilityListener(new NBCMediaController.MediaControllerVisibilityListener() {
                @Override
                public void onHide() {
                    if(!videoView.isPlayingPreRoll()){
                        if (position + 1 < clipStream.size()) {
                            hideNextPeek();
                        }
                    }
                }

                @Override
                public void onShow() {
                    if(!videoView.isPlayingPreRoll()){
                        if (position + 1 < clipStream.size()) {
                            showNextPeek(position + 1);
                        }
                    }
                }
            });
        }
        /**
         * Closed captions are offered only from API 16 (Jelly Bean) onward. Toggling them re-shows
         * the controller so its timeout restarts.
         */
        private void setupCCButton() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { //Closed captioning
                mediaController.setCCButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayerHelper.toggleCaptions();
                        mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                    }
                });
            }
        }

        /**
         * Both listeners act on the pager's current item at click time, not on the position this
         * page was built for.
         */
        private void setupNextPrevButtons() {
            mediaController.setPrevNextListeners(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNext(pager.getCurrentItem());
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrev(pager.getCurrentItem());
                }
            });
        }


        /**
         * Attach listener for toggling favourite state
         * @param videoNewsItem
         */
        private void setupSaveButton(VideoNewsItem videoNewsItem) {
            final Model model = new Model();
            boolean isSaved = model.getFavourites().isFavourite(videoNewsItem.getId());
            mediaController.setSaveListener(isSaved, videoNewsItem.getId(), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        model.getFavourites().addFavorite((Integer) buttonView.getTag());
                    } else {
                        model.getFavourites().removeFavorite((Integer) buttonView.getTag());
                    }

                    ShareUtils.showSavedToast(isChecked, buttonView, Gravity.TOP| Gravity.LEFT);
                    mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                }
            });
        }

        /**
         * Attach listener for share button
         * @param videoNewsItem
         */
        private void setupShareButton(final VideoNewsItem videoNewsItem) {
            // The share popup is anchored to the root view rather than to the button.
            mediaController.setShareListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareClick(null, videoNewsItem);
                }
            });
        }

        /**
         * click on share button - show share popup
         *
         * @param sourceView
         * @param videoNewsItem
         */
        private void shareClick(View sourceView, VideoNewsItem videoNewsItem) {
            // A null clip is ignored; otherwise a popup with the clip's swatch is shown centred on
            // the root view.
            if (videoNewsItem != null) {
                SharePopup popup = new SharePopup(pager.getRootView(),
                                                         new Model().getNewsItemSwatch(videoNewsItem.getId()));
                popup.onCreate();
                popup.showAtLocation(pager.getRootView(),Gravity.CENTER,0,0);
            }
        }

        /**
         * When snapped to the bottom the art uses full size (scale 1); in every other snap
         * position it uses minimum size (scale 0).
         */
        private void setLayout() {
            if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM) {
                mainArt.getView().getLayoutParams().width = getDesiredVideoWidth(1F);
                mainArt.getView().getLayoutParams().height = getDesiredVideoHeight(1F);
                if(playContainer != null) {
                    playContainer.getLayoutParams().width = getDesiredVideoWidth(1F);
                    playContainer.getLayoutParams().height = getDesiredVideoHeight(1F);
                }
            } else {
                mainArt.getView().getLayoutParams().width = getDesiredVideoWidth(0F);
                mainArt.getView().getLayoutParams().height = getDesiredVideoHeight(0F);
                if(playContainer != null) {
                    playContainer.getLayoutParams().width = getDesiredVideoWidth(0F);
                    playContainer.getLayoutParams().height = getDesiredVideoHeight(0F);
                }
            }
        }

        /**
         * Runs when the player is ready. Captions are set up only for the main clip and are
         * cleared during a pre-roll. The player is registered for notifyStop, the video is sized
         * like the art in setLayout, the video fades in, the placeholders are hidden and an event
         * is posted.
         */
        private void setOnPrepared(final VideoNewsItem videoNewsItem) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!videoView.isPlayingPreRoll()) {
                        VideoPlayerHelper.setupCaptions(videoNewsItem, mp, captionsView, mediaController);
                    } else {
                        captionsView.setText("");
                    }


                    VideoViewObserver.register(mp);
                    if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM) {
                        videoView.getLayoutParams().width = getDesiredVideoWidth(1F);
                        videoView.getLayoutParams().height = getDesiredVideoHeight(1F);
                        mediaController.getLayoutParams().width = getDesiredVideoWidth(1F);
                        mediaController.getLayoutParams().height = getDesiredVideoHeight(1F);
                    } else {
                        videoView.getLayoutParams().width = getDesiredVideoWidth(0F);
                        videoView.getLayoutParams().height = getDesiredVideoHeight(0F);
                        mediaController.getLayoutParams().width = getDesiredVideoWidth(0F);
                        mediaController.getLayoutParams().height = getDesiredVideoHeight(0F);
                    }
                    adjustMediaControllerPaddings(mediaController);
                    applyVideoStartAnimation();
                    setPreparedStates(videoNewsItem);
                    NBCApplication.getEventBus().post(new VideoPlaylistEvent(false, false, false));
                }
            });
        }

        /**
         * Hides the progress bar, play icon, art and title so that only the video shows; the clip
         * argument is not used.
         */
        void setPreparedStates(VideoNewsItem vidItem) {
            videoView.setBackgroundDrawable(null);
            progressBar.setVisibility(INVISIBLE);
            playIcon.setVisibility(INVISIBLE);
            mainArt.getView().setVisibility(INVISIBLE);
            if (title != null) {
                title.setVisibility(INVISIBLE);
            }
        }

        /**
         * Cross-fades over half a second: the video fades in while the art fades out.
         */
        private void applyVideoStartAnimation() {
            Animation videoIn = new AlphaAnimation(0F, 1F);
            videoIn.setDuration(500);
            videoView.startAnimation(videoIn);
            Animation mainArtOut = new AlphaAnimation(1F, 0F);
            mainArtOut.setDuration(500);
            mainArt.getView().startAnimation(mainArtOut);
        }

        /**
         * Tapping the play icon starts this page's clip with its ad in whichever page has focus.
         */
        private void setPlayClick(final VideoNewsItem videoNewsItem, final NewsItem adNewsItem) {
            playIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoStart(videoNewsItem, adNewsItem);
                }
            });
        }

        /**
         * Completion is tracked only for the main clip, not a pre-roll. Autoplay is forced and the
         * pager advances from the position this page was built for. The placeholders return, and
         * the video view is stopped and shrunk to 0x0 so the art shows again.
         */
        private void setOnComplete(final int position) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    VideoPlayerHelper.resetMediaPlayer(mp, videoView.getHolder());
                    if(!videoView.isPlayingPreRoll()){
                        EventTracker.trackEventVideoComplete(vidItem);
                    }
                    flyAwayNextPeek();
                    shouldAutoPlay = true;
                    showNext(position);
                    mainArt.getView().setVisibility(VISIBLE);
                    playIcon.setVisibility(VISIBLE);
                    if (title != null) {
                        title.setVisibility(VISIBLE);
                    }
                    videoView.stopPlayback();
                    videoView.setVideoURI(null);
                    videoView.getLayoutParams().width = 0;
                    videoView.getLayoutParams().height = 0;

                    captionsView.setText("");
                }
            });
        }

        /**
         * Cancels any pending peek runnable before the helper handles the error.
         */
        private void setOnError() {
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    removeCallbacks(nextPeekRunnable);
                    return  VideoPlayerHelper.doOnError(mp, videoView, progressBar, playIcon, vidItem);
                }   //false means the MediaPlayer will post onCompletion call, else not.
            });
        }
    }

    /**
     * Loads the clip and its ad into the focused page's video view and starts it, showing the
     * spinner in place of the play icon. It then sends the current clip to the cast manager with
     * autoplay from position 0.
     */
    private void videoStart(VideoNewsItem vidItem, NewsItem newsItemForAd) {
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if(layout != null) {
            NBCVideoView videoView = (NBCVideoView)layout.findViewById(R.id.videoView);
            View progressBar = layout.findViewById(R.id.progressBar);
            View playIcon = layout.findViewById(R.id.playIcon);
            videoView.setVideoFromNewsItem(vidItem, newsItemForAd);
            videoView.start();
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }
            if (playIcon != null) {
                playIcon.setVisibility(INVISIBLE);
            }
            launchVideoOnRemote(true, 0);
        }
    }

    /**
     * Returns currently active video item or null if list of news is empty
     *
     * @return VideoNewsItem
     */
    @Override
    public VideoNewsItem getCurrentVideo() {
        VideoNewsItem item = null;

        int clipStreamPosition = pager.getCurrentItem();

        // Fall back to videos from the model when the playlist is empty
        if ((clipStream == null) || (clipStream.size() < 1)) {
            clipStream = new CopyOnWriteArrayList<>(new Model().getVideos(20));
            pager.getAdapter().notifyDataSetChanged();
            adClipStream = new CopyOnWriteArrayList<>();

            for(int i=0;i<clipStream.size();i++) {
                adClipStream.add(null);
            }
        }

        // The range check also covers a pager with no pages, or a refill that returned nothing; in
        // those cases null is returned.
        if (clipStreamPosition < clipStream.size() && clipStreamPosition > -1) {
            item = clipStream.get(clipStreamPosition);
        }
        return item;
    }

    /**
     * Positions past the end of the playlist are ignored; a missing ad entry is passed on as null.
     */
    @Override
    public void playFromPosition(int position) {
        if(clipStream.size()>position){
            VideoNewsItem videoNewsItem = clipStream.get(position);
            if(adClipStream.size()>position){
                NewsItem adNewsItem = adClipStream.get(position);
                playVideo(videoNewsItem, adNewsItem);
            }
            else{
                // no ad found for this video
                playVideo(videoNewsItem, null);
            }
        }
    }

    @Override
    public void refreshVideos() {
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    /**
     * getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged recreates all
     * pages unless the current one is being kept through ignoreCurrent.
     */
    private class VideoPagerAdapter extends PagerAdapter {
        private boolean ignoreCurrent = false;
        private Set<VideoLayout> viewWrappers = new HashSet<>();

        @Override
        public int getCount() {
            return clipStream == null ? 0 : clipStream.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        /**
         * While ignoreCurrent is set, the focused view of the current page is returned as it is,
         * without re-adding or rebinding it. This is what lets an enqueue leave the playing clip
         * alone.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pager.requestFocus();
            View layout;
            if (ignoreCurrent && position == pager.getCurrentItem() && pager.getFocusedChild() != null) {
                layout = pager.getFocusedChild();
            } else{
                layout  = View.inflate(container.getContext(),
                        R.layout.videoplayer_control_item, null);
    
                VideoLayout videoViewLayout = new VideoLayout();
                videoViewLayout.findViews(layout);

                if (videoViewLayout.videoView != null) {
                    VideoNewsItem videoNewsItem = clipStream.get(position);
                    NewsItem adNewsItem = null;
                    if(position < adClipStream.size()) {
                        adNewsItem =  adClipStream.get(position);
                    }
                    if (videoNewsItem != null) {
                        videoViewLayout.setInitial(videoNewsItem, position, adNewsItem);
                        videoViewLayout.videoView.setTag(videoNewsItem.getContentSource());
                    }
                }
                // The holder is tracked so that clearViews and destroyItem can release its
                // text-size listener.
                viewWrappers.add(videoViewLayout);
                container.addView(layout);
                layout.setTag(R.id.tagId_viewHolder, videoViewLayout);
            }
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return VideoPagerAdapter.POSITION_NONE;
        }

        /**
         * Releases the listeners of every tracked page and forgets them; the page views themselves
         * stay in the pager.
         */
        public void clearViews() {
            for (VideoLayout viewWrapper : viewWrappers) {
                viewWrapper.clearView();
            }
            viewWrappers.clear();
        }

        /**
         * Skips the current page while ignoreCurrent is set, matching instantiateItem, so the kept
         * view is not removed. Otherwise it pauses the page's ad updates, releases its holder and
         * removes it from the pager.
         */
        @Override
        public void destroyItem(View collection, int position, Object object) {
            pager.requestFocus();
            View view = (View)object;
            if ((!ignoreCurrent || position != pager.getCurrentItem() || pager.getFocusedChild() == null) && view != null) {
                NBCVideoView videoView = (NBCVideoView) view.findViewById(R.id.videoView);
                videoView.pauseAdUpdateRunnable();
            } else {
                return;
            }
            VideoLayout viewWrapper = (VideoLayout)view.getTag(R.id.tagId_viewHolder);
            if (viewWrapper != null) {
                viewWrapper.clearView();
                viewWrappers.remove(viewWrapper);
                view.setTag(R.id.tagId_viewHolder, null);
            }
            ((ViewPager) collection).removeView(view);
        }

        /**
         * The flag is true only for the duration of the superclass call and is reset straight
         * afterwards.
         */
        public void notifyDataSetChangedIgnoreCurrent() {
            ignoreCurrent = true;
            super.notifyDataSetChanged();
            ignoreCurrent = false;
        }

        /**
         * Clears the flag so that an ordinary refresh rebuilds the current page too.
         */
        @Override
        public void notifyDataSetChanged() {
            ignoreCurrent = false;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Launches video on remote chromecast
     * @param autoPlay
     * @param startPos
     */
    private void launchVideoOnRemote(boolean autoPlay, int startPos) {
        VideoNewsItem vidItem = getCurrentVideo();
        ChromecastManager.getInstance().launchVideoOnRemote(autoPlay, startPos, vidItem);
    }
}
