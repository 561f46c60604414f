/*
 * Plays a VideoNewsItem, with an optional ad item, in an NBCVideoView driven by an
 * NBCMediaController, and shows the item's main art over it until playback is prepared.
 * onCreateView inflates the layout and wires the views, controller, listeners and captions button.
 * Callers then use loadVideo to set the item, which either starts playback at once or shows the
 * play icon, whose click calls playVideo. When the player reports it is prepared, the progress bar
 * hides, the art fades out, and captions are set up unless a pre-roll is playing. vidPos carries
 * the position across onPause and onResume, and orientation changes resize the video and the art
 * to a 16:9 height.
 */
package com.brarelia.newsappcommon.fragments;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.images.NBCImageLoader.ImageLoaderOptions;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.NBCMediaController;
import com.brarelia.newsappcommon.views.NBCVideoView;
import com.brarelia.newsappcommon.views.SharePopup;

/**
 * Fragment that plays a video news item, optionally preceded by an ad.
 */
public class VideoPlayerFragment extends Fragment {
    /**
     * Item to play; it is null until loadVideo sets it, and playVideo and setupVideoView do
     * nothing while it is null.
     */
    private VideoNewsItem vidItem;
    /**
     * Position captured in onPause and restored by seeking in onResume; it starts at 0.
     */
    private int vidPos;
    /**
     * Stored by loadVideo and handed to the video view together with vidItem.
     */
    private NewsItem adNewsItem;

    private NBCMediaController mediaControl;

    private NBCVideoView vidView;
    private ProgressBar progressBarVideo;
    private TextView captionsView;
    private TextView titleView;
    private View playIcon;
    private ImageView thumbExpand;
    private Thumbnail mainArt;

    public VideoPlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.videoplayer_fragment,
                container, false);
        // Must exist before findViews, which attaches the mainArt ImageView to it.
        mainArt = new ImageViewThumbnailFactory().createThumbnail();

        // Order matters: the views must be found before the controller, video view and buttons are
        // wired to them.
        findViews(result);
        setupMediaControl();
        setupVideoView(savedInstanceState);
        setPlayClick();
        setupCCButton();

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Seeks back to the position saved in onPause; on the first resume vidPos is still 0.
        vidView.seekTo(vidPos);
        mediaControl.show(NBCApplication.getInstance().getAppVals()
                .getMediaControllerTimeout());
        // Pairs with pauseAdUpdateRunnable in onPause, so ad updates run only while the fragment
        // is resumed.
        vidView.resumeAdUpdateRunnable();
    }
    
    @Override
    public void onPause() {
        // The position is read before pausing so that onResume can seek back to it.
        vidPos = vidView.getCurrentPosition();
        vidView.pauseAdUpdateRunnable();
        
        // Any exception from pause is printed and not rethrown, so super.onPause still runs.
        try{
            vidView.pause();
        }catch(Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The art is resized first; then the controller, top pane and video height follow the new
        // orientation.
        adjustMainArtToOrientation(newConfig.orientation);
        adjustToOrientation(newConfig);
    }

    public void setPreviousNextListeners(OnClickListener next,
            OnClickListener prev) {
        mediaControl.setPrevNextListeners(next, prev);
    }

    public void setShareListener(OnClickListener share) {
        mediaControl.setShareListener(share);
    }

    public void setSaveListener(boolean isSaved, Object buttonTag,
            OnCheckedChangeListener saveCheckedChangeListener) {
        mediaControl.setSaveListener(isSaved, buttonTag,
                saveCheckedChangeListener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        vidView.setOnCompletionListener(listener);
    }

    private void setupCCButton() {
        // The captions button gets a listener only on Jelly Bean (API 16) and later; on older
        // versions this method sets none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mediaControl.setCCButtonListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    VideoPlayerHelper.toggleCaptions();
                }
            });
        }
    }

    public void showExtraControls(boolean show) {
        if (show) {
            mediaControl.setTopPaneVisibility(View.VISIBLE);
        } else {
            // GONE also removes the pane from layout, unlike INVISIBLE.
            mediaControl.setTopPaneVisibility(View.GONE);
        }
    }

    private void adjustToOrientation(Configuration newConfig) {
        mediaControl.onConfigurationChanged(newConfig);
        // Portrait hides the top pane, and every other orientation value shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showExtraControls(false);
        } else {
            showExtraControls(true);
        }
        // getResources needs an attached fragment; when it is detached the height is left as it
        // was.
        if(isAdded()) {
            // The height is 9/16 of the screen width, a 16:9 frame: a width of 1080 px gives
            // 607.5, truncated to 607.
            vidView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels * 0.5625f);
        }
    }

    private void adjustMainArtToOrientation(int orientation) {
        mainArt.getView().requestLayout();
        if(isAdded()) {
            // Same 9/16 rule as the video, so the art covers exactly the video's frame.
            mainArt.getView().getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels * 0.5625f);
        }
    }

    private void findViews(View result) {
        progressBarVideo = (ProgressBar) result
                .findViewById(R.id.progressBarVideo);
        vidView = (NBCVideoView) result.findViewById(R.id.videoView);
        titleView = (TextView) result.findViewById(R.id.textViewTitle);
        captionsView = (TextView) result.findViewById(R.id.captionText);
        thumbExpand = (ImageView)result.findViewById(R.id.thumbExpand);
        mediaControl = (NBCMediaController) result.findViewById(R.id.videoController);
        mainArt.setView((ImageView) result.findViewById(R.id.mainArt));
        playIcon = result.findViewById(R.id.playIcon);
    }

    private void setPlayClick() {
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
    }

    private void setupVideoView(Bundle savedInstanceState) {
        vidView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the progress bar shown by playVideo or notifyLoadStart.
                progressBarVideo.setVisibility(View.GONE);
                if(isAdded()) {
                    adjustToOrientation(getResources().getConfiguration());
                }
                applyVideoStartAnimation();
                mainArt.getView().setVisibility(View.INVISIBLE);
                // Captions are set up only for the main item; during a pre-roll the caption text
                // is cleared so old text does not show over the ad.
                if (!vidView.isPlayingPreRoll()) {
                  VideoPlayerHelper.setupCaptions(vidItem, mp, captionsView, mediaControl);
                  
                } else {
                  captionsView.setText("");
                }
            }
        });
        vidView.setCustomMediaController(mediaControl);
        vidView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Only ACTION_DOWN toggles the controller; returning true consumes every touch
                // event, including moves and ups.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mediaControl.isShowing()) {
                        mediaControl.hide();
                    } else {
                        mediaControl.show(NBCApplication.getInstance()
                                .getAppVals().getMediaControllerTimeout());
                    }
                }
                return true;
            }
        });
        vidView.setProgressBar(progressBarVideo);
        vidView.setOnErrorListener(new NBCVideoOnErrorListener());

        // When an item is already set at view creation, playback restarts at once and seeks to the
        // saved position.
        if (vidItem != null) {
            vidView.setVideoFromNewsItem(vidItem, adNewsItem);
            vidView.start();
            vidView.seekTo(vidPos);
        }
        // The top pane starts hidden; adjustToOrientation shows it in landscape once playback is
        // prepared or the configuration changes.
        showExtraControls(false);
    }

    private void applyVideoStartAnimation() {
        // The video fades in while the art fades out over the same 500 ms.
        Animation videoIn = new AlphaAnimation(0.0f, 1.0f);
        videoIn.setDuration(500);
        vidView.startAnimation(videoIn);

        Animation mainArtOut = new AlphaAnimation(1.0f, 0.0f);
        mainArtOut.setDuration(500);
        mainArt.getView().startAnimation(mainArtOut);
    }
    
    private void setupMediaControl() {
        // Lets the controller's play, pause and seek buttons drive the video view.
        mediaControl.setMediaPlayer(vidView);
    }
    
    /**
     * The parameter shadows the field, so the click shares the item passed at that loadVideo call.
     */
    private void updateExpand(final VideoNewsItem vidItem){
        thumbExpand.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shareClick(thumbExpand, vidItem);
            }
        });
    }
    /**
     * Builds a share popup for the item and shows it at v's window position; onCreate runs before
     * showAtLocation.
     */
    private void shareClick(View v, VideoNewsItem vidItem){
        NewsItemSwatch newsItemSwatch = new NewsItemSwatch(vidItem);
        SharePopup popup = new SharePopup(v, newsItemSwatch);
        popup.onCreate();
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Show the popup at the anchor view's position in the window
        popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                location[1]);
    }

    public NBCVideoView getVideoView(){
        return vidView;
    }
    
    public void playVideo(){
        // Called by the play icon and by loadVideo when playNow is true.
        if (vidItem != null) {
            // Push the button out of the way so that we can't start multiple times
            playIcon.setVisibility(View.GONE);
            // Stays visible until onPrepared hides it or the error helper handles a failure.
            progressBarVideo.setVisibility(View.VISIBLE);
            vidView.setVideoFromNewsItem(vidItem, adNewsItem);
            vidView.start();
        }
    }
    
    /**
     * Needs onCreateView to have run, since it uses the views directly; vidItem must be non-null
     * because its title is read.
     */
    public void loadVideo(VideoNewsItem vidItem, boolean playNow, NewsItem adNewsItem) {
        this.vidItem = vidItem;
        this.adNewsItem = adNewsItem;
        updateExpand(vidItem);
        // Stops any current playback before the new item is shown.
        vidView.stopPlayback();
        titleView.setText(vidItem.getTitle());
        if(isAdded()) {
            adjustMainArtToOrientation(getResources().getConfiguration().orientation);
        }
        // Shows the art again so it covers the video until the new one is prepared.
        mainArt.getView().setVisibility(View.VISIBLE);

        // Without main art no image is loaded, and the art view keeps what it showed before.
        if (vidItem.getMainArt() != null) {
            ImageLoaderOptions options = ImageLoaderOptions.getDefaultOptions();
            Animation anim1 = AnimationUtils.loadAnimation(titleView
                    .getContext(), R.anim.tile_fade_in);
            options.setDisplayInAnimation(anim1);
            NBCImageLoader.getInstance().displayImage(
                    vidItem.getMainArt().getUrl(), mainArt,
                    options);
        }
        if (playNow) {
            playVideo();
        } else {
            // Waits for a click on the icon, which calls playVideo.
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    public void notifyLoadStart() {
        // Lets callers show loading before loadVideo or playVideo runs.
        progressBarVideo.setVisibility(View.VISIBLE);
    }

    private class NBCVideoOnErrorListener implements OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The helper's return value tells MediaPlayer whether the error was handled; false
            // makes it call the completion listener.
            return VideoPlayerHelper.doOnError(mp, vidView, progressBarVideo, playIcon, vidItem);
        }
    };
}
