/*
 * Controls playback of one video in a video view and keeps the media controller, ad manager, audio
 * focus and analytics in step. startVideo opens a tracking session, then either loads the content
 * at once or runs the ad view first and loads the content when the ad view calls back.
 * loadVideoInVideoView resolves the redirected URL, remembers the source, type and captions for
 * reload, and starts playback. videoSessionStarted decides whether pause tracking and onVideoEnd
 * cleanup run. Play and pause post PlayEvent or PauseEvent on the event bus. videoView must be
 * assigned before any method that uses it is called.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.widget.Toast

import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.util.MediaUtil
import com.brarelia.newsappcommon.adsupport.FreewheelAdManager
import com.brarelia.newsappcommon.analyticssupport.ComscoreComponent
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.media.NBCVideoPlayer
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappcommon.utils.ToastUtils
import com.brarelia.newsappcommon.video.isHlsStream
import com.brarelia.newsappcommon.video.requestAudioFocus
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

import java.util.Calendar
import java.util.Locale

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

open class PlaybackTargetManager(
        protected val mediaController: NBCMediaController,
        protected val adView: FreewheelAdView,
        private val fwConfigData: FreewheelAdManager.ConfigData,
        protected val nbcVideoInfo: NBCVideoInfo
) : NBCVideoPlayer {

    override fun getCurrentVideoScreen(): VideoScreen = VideoScreen.NORMAL

    override fun getVideoInfo(): NBCVideoInfo = nbcVideoInfo

    /**
     * Holds the day-of-year of the last playback that skipped the ad path.
     */
    private val LAST_PLAYBACK_DATE_PREF = "lastplaybackdate"

    private val prefs = D.I().sharedPreferences
    private val appConfig = D.I().appConfig

    /**
     * Set by trackNewVideoSession and cleared by onVideoEnd; only this class can change it.
     */
    var videoSessionStarted: Boolean = false
        private set

    protected val eventTracker = D.I().eventTracker
    protected val context = D.I().context
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var videoView: EMVideoView

    /**
     * Filled by loadVideoInVideoView so reload can set the same source again.
     */
    private var lastVideoSource: Uri? = null
    private var lastCaptionUrl: String? = null
    private var lastVideoType: MediaUtil.MediaType? = null
    /**
     * Kept so resetLocal can cancel a URL resolution that is still pending.
     */
    private var redirectSubscription: Subscription? = null

    /**
     * Retrieves the current progress of the video playback

     * @return The current position
     */
    override fun getProgress(): Long = videoView.currentPosition.toLong()

    /**
     * Retrieves the current buffer progress
     *
     * @return The buffer percentage
     */
    open fun getBuffer(): Int {
        return videoView.bufferPercentage
    }

    /**
     * Retrieves the duration of the currently contained media item

     * @return The duration in milliseconds
     */
    open fun getDuration(): Long {
        return videoView.duration
    }

    open fun onCastLaunch() {
        // Do nothing.
    }

    open fun pause() {
        pauseLocal()
    }

    /**
     * Passing false leaves the controls as they are; trackPause records the pause only inside a
     * session.
     */
    open fun pauseLocal(showMediaControls: Boolean = true) {
        adView.adManager?.mainVideoIsPaused()
        videoView.pause()
        if (showMediaControls) {
            mediaController.show(0)
        }
        mediaController.setIsPlaying(false)
        trackPause()

        D.I().eventBus.post(PauseEvent())
    }

    open fun play(initiator: VideoInitiate = VideoInitiate.MANUAL, showMediaControls: Boolean = true) {
        nbcVideoInfo.initiate = initiator
        // A null URI means nothing is loaded, either never or since resetLocal cleared it. That
        // case takes the full start path, ads included.
        if (videoView.videoUri == null) {
            // If the video has not been loaded yet, start it again.
            startVideo()
        } else {
            // Resume the video from pause state.
            adView.adManager?.mainVideoIsPlaying()
            requestAudioFocus(context, afChangeListener)
            videoView.start()
            mediaController.setShowSeek(true)
            mediaController.setIsPlaying(true)
            if (showMediaControls) {
                mediaController.show()
            }
            // Resume events report the current position rather than 0.
            eventTracker.trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType.PLAY, progress)
            eventTracker.trackDeepalyticsVideoPlay(nbcVideoInfo.fileName, progress)
            eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
        }
        D.I().eventBus.post(PlayEvent())
    }

    // Play an already loaded video.
    protected open fun playMainVideo(showMediaControls: Boolean = true) {
        mediaController.setShowSeek(true)
        mediaController.setIsPlaying(true)
        mediaController.hide(false)
        eventTracker.trackStreamSenseClip(nbcVideoInfo.comscore)
        // Reported at position 0 because this is the start of the clip.
        eventTracker.trackDeepalyticsVideoPlay(nbcVideoInfo.fileName, 0)
        eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
        adView.adManager?.mainVideoIsPlaying()
        requestAudioFocus(context, afChangeListener)
        if (showMediaControls) {
            videoView.start()
        }
    }

    fun reload() {
        // Does nothing until a first load has succeeded.
        if (lastVideoSource != null && lastVideoType != null) {
            videoView.setVideoURI(lastVideoSource, lastVideoType, lastCaptionUrl)
        }
    }

    fun resetLocal() {
        // Cancelled first so a late URL result cannot load and play after the reset.
        redirectSubscription?.unsubscribe()
        redirectSubscription = null
        videoView.stopPlayback()
        // Clearing the URI makes the next play() go through startVideo again.
        videoView.setVideoURI(null)
        mediaController.show(0)
        mediaController.setShowSeek(false)
        mediaController.setIsPlaying(false)
        onVideoEnd()
    }

    open fun seekTo(progress: Long) {
        // The view takes an Int position, so the Long is narrowed.
        videoView.seekTo(progress.toInt())
        mediaController.show()
    }

    /**
     * Resolves the redirected content URL and loads it into the video view.
     */
    protected fun loadVideoInVideoView() {
        redirectSubscription = NetworkUtils.rxGetRedirectedUrl(nbcVideoInfo.contentSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val videoUri = Uri.parse(it)
                    lastVideoSource = Uri.parse(it)
                    // HLS streams are loaded without captions; any other URL is loaded as MP4 with
                    // srtUrl as its captions.
                    if (videoUri.isHlsStream()) {
                        // vtt captions not support for HLS
                        lastCaptionUrl = null
                        NBCLog.d("VideoPagerView", "Load HLS video: " + videoUri)
                        lastVideoType = MediaUtil.MediaType.HLS
                        videoView.setVideoURI(videoUri, lastVideoType)
                    } else {
                        lastCaptionUrl = nbcVideoInfo.srtUrl
                        lastVideoType = MediaUtil.MediaType.MP4
                        NBCLog.d("VideoPagerView", "Load standard video: " + videoUri)
                        videoView.setVideoURI(videoUri, lastVideoType, nbcVideoInfo.srtUrl)
                    }

                    mediaController.setIsBuffering(true)

                    if (nbcVideoInfo.isLive) {
                        mediaController.setLiveStatus(true)
                    } else {
                        mediaController.setLiveStatus(false)
                    }
                    // Uses the default showMediaControls of true, so the view is started.
                    playMainVideo();
                }, {
                    Toast.makeText(context, "Error getting video url", Toast.LENGTH_LONG).show()
                    D.I().crashManager.reportNonfatal(it, "playVideo")
                })
    }

    /**
     * Call this when video view should not be used temporarily,
     * e.g. when user just toggle fullscreen.
     */
    fun onVideoEnd() {
        // Runs once per session; later calls do nothing until trackNewVideoSession starts a new
        // one.
        if (videoSessionStarted) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(afChangeListener)

            videoSessionStarted = false

            adView.adManager?.mainVideoIsStopped()

            eventTracker.trackActionClipUnload(nbcVideoInfo, currentVideoScreen)

            if (appConfig.config.appIndexingEnabled) {
                D.I().appIndexer.endVideoWatch(nbcVideoInfo.title, nbcVideoInfo.url, nbcVideoInfo.appIndexUri)
            }
        }
    }

    protected fun startVideo() {
        trackNewVideoSession();

        // The default 0 never matches a day-of-year (1 to 366), so the first playback ever counts
        // as a new day.
        val lastPlaybackDay = prefs.getInt(LAST_PLAYBACK_DATE_PREF, 0)
        val today = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_YEAR) // 1 - 366

        // Example: last stored day 40, today 41, flag on: the ad view is skipped, the content
        // loads directly and 41 is stored. A later play on day 41 goes through the ad view. With
        // the flag off, every start uses the ad view.
        if (lastPlaybackDay != today && appConfig.config.adConfig.videoPreroll.skipOneAdEachDay) {
            loadVideoInVideoView()
            // Stored once loading begins, not when loading succeeds.
            prefs.edit().putInt(LAST_PLAYBACK_DATE_PREF, today).apply()
        } else {
            // The toast stays up while the ad view runs and is cancelled in the callback.
            var up_next_toast = ToastUtils.showUpNextToast(context,
                    R.layout.up_next_toast,R.id.up_next_toast_text, nbcVideoInfo.title,
                    R.id.up_next_toast_image, nbcVideoInfo.thumbnail, R.string.up_next_html_template)

            // The callback loads the content and dismisses the toast.
            adView.begin(nbcVideoInfo, fwConfigData, this) {
                loadVideoInVideoView()
                up_next_toast?.cancel()
            }
        }
    }

    protected fun trackNewVideoSession() {
        // Guards against logging a clip load twice for one session.
        if (!videoSessionStarted) {
            eventTracker.trackActionClipLoad(this, nbcVideoInfo, currentVideoScreen)
            videoSessionStarted = true

            if (appConfig.config.appIndexingEnabled) {
                D.I().appIndexer.startVideoWatch(nbcVideoInfo.title, nbcVideoInfo.url, nbcVideoInfo.appIndexUri)
            }
        }
    }

    protected fun trackPause() {
        // Pauses outside a session are not tracked.
        if (videoSessionStarted) {
            eventTracker.trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType.PAUSE, progress)
            eventTracker.trackActionClipPause(nbcVideoInfo, currentVideoScreen, progress)
        }
    }

    protected val afChangeListener: AudioManager.OnAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            // Only a full focus loss pauses playback; transient losses are ignored. pause() is
            // open, so subclass overrides run here.
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS -> {
                    if (videoView.isPlaying) {
                        pause()
                    }
                }
            }
        }
    }

    /**
     * Marker events with no data, posted by pauseLocal and play.
     */
    class PauseEvent { }
    class PlayEvent { }
}
