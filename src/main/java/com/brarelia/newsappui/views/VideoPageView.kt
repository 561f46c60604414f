/*
 * A pager page that plays one video: it inflates its layout, builds a playback target manager from
 * the app's ad preroll settings, and wires the video bar, the controller, completion handling and
 * Cast events to that manager. Order in init matters: the base fields videoContainer and
 * videoController are set before the manager is built, and the manager exists before
 * createVideoView, which hands it the new video view. onResume and onPause start and cancel the
 * saved-state observation. onStart and onStop reach the base release/rebuild logic only once a
 * video session has started. setVisibleHint attaches the Cast listener when the page is shown and
 * detaches it when the page is hidden.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.cast.MediaStatus
import com.brarelia.newsappcommon.adsupport.FreewheelAdManager
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.image.glideAIMSRequest
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.video.captions.captionsHelperFor
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.fragments.VideoPlayerFragment
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ShareUtils
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class VideoPageView(context: Context, videoInfo: NBCVideoInfo, playlistId: String, adView: FreewheelAdView, listener: VideoPlayerView.Listener, videoPlayerFragment: VideoPlayerFragment) : VideoPlayerView(context) {
  internal val modelStore: LegacyModelStore
  internal val castManager: CastManager

  /**
   * True between onResume and onPause; onDisconnected checks it so local playback restarts only
   * while the page is in the foreground.
   */
  internal var resumed: Boolean = false


  private var videoBar: VideoBar
  private var captionsView: TextView
  private var mainArtView: ImageView
  /**
   * Kept so onPause can cancel the saved-state observation that onResume starts.
   */
  private var savedSubscription: Subscription? = null

  private val adView: FreewheelAdView
  private val eventTracker: AnalyticsEventTracker
  private val appConfig: ApplicationConfiguration

  /**
   * Registered only through connectToCast and removed in disconnectFromCast and onDestroy, so Cast
   * events reach only pages that are currently shown.
   */
  val castListener: CastManager.Listener

  init {
    this.adView = adView
    eventTracker = D.I().eventTracker
    castManager = D.I().castManager
    modelStore = D.I().legacyModelStore
    appConfig = D.I().appConfig
    View.inflate(context, R.layout.video_pager_item, this)

    // Sets the base-class videoInfo before createVideoView, whose error listeners receive it at
    // construction time.
    this.videoInfo = videoInfo

    mainArtView = findViewById(R.id.main_art)
    videoBar = findViewById(R.id.videoBar)
    captionsView = findViewById(R.id.captionText)

    // These base lateinit fields must be assigned here, before the manager is built with
    // videoController and before createVideoView fills videoContainer.
    videoContainer = findViewById(R.id.videoContainer)
    videoController = findViewById(R.id.video_controller)

    // Create the playback target manager with the Freewheel preroll configuration.
    val videoPrerollConfigData = appConfig.videoPrerollConfigData
    val configData = FreewheelAdManager.ConfigData(
      serverUrl = videoPrerollConfigData.serverUrl, // Freewheel Server Url
      networkID = videoPrerollConfigData.networkID, // Network ID
      androidPlayerProfile = appConfig.androidPlayerProfile,
      siteSectionCustomId = videoPrerollConfigData.siteSectionCustomID, // Site Section Custom ID
      siteSectionNetworkID = videoPrerollConfigData.siteSectionNetworkID, // Site Section Network ID
      siteSectionFallbackID = videoPrerollConfigData.siteSectionFallbackID, // Site Section ID
      videoAssetNetworkID = videoPrerollConfigData.videoAssetNetworkID, // Video Asset Network ID
      assetFallbackID = videoPrerollConfigData.assetFallbackID, // Video Asset ID
      deviceAdvertisingId = D.I().adIdHelper.playAdvertisingId
    )

    // Must come before createVideoView, because the base createVideoView assigns
    // playbackTargetManager.videoView.
    playbackTargetManager = StandardPlaybackTargetManager(videoInfo, configData, playlistId, videoController, adView, castManager, videoPlayerFragment )

    // Create the Exo video view.
    createVideoView()

    videoBar.listener = object : VideoBar.Listener {
      override fun getItemId(): String = videoInfo.id
      override fun onCaptionChanged() {
        // Until onVideoViewPrepared replaces it, captionsHelper is the base class's placeholder
        // helper.
        captionsHelper.toggleCaptions()
      }

      override fun onShare() {
        // Looks up the full news item by id; a null result posts no share event.
        modelStore.newsItemById(videoInfo.id)
          .subscribe(ReportErrorObserver("videoPageView:share") { newsItem ->
            if (newsItem != null) {
              D.I().eventBus.post(ShareUtils.ShareNewsItemEvent(ShareableNewsItem(newsItem)))
            }
          })
      }
    }
    videoBar.updateVideoBarButtons()

    videoController.setListener(StandardVideoControllerListener(playbackTargetManager))

    videoController.setShowSeek(false)
    videoController.setTitle(videoInfo.title)
    videoController.show(0)

    // Artwork loads only for a non-null, non-empty thumbnail; otherwise mainArtView keeps whatever
    // the layout gives it.
    if (!videoInfo.thumbnail.isNullOrEmpty()) {
      glideAIMSRequest(mainArtView, videoInfo.thumbnail)
        .into(mainArtView)
    }

    // Replaces the base listener; the base completion callback reads listener when it fires, so
    // this takes effect even though it is set after createVideoView. Completion shows the art
    // again, tracks the clip end at the current position, resets local playback, tells the ad
    // manager, then forwards to the constructor's listener.
    super.listener = object : VideoPlayerView.Listener {
      override fun onVideoCompleted() {
        mainArtView.visibility = View.VISIBLE

        eventTracker.trackActionClipEnd(
          videoInfo,
          playbackTargetManager.currentVideoScreen,
          videoView.currentPosition)

        playbackTargetManager.resetLocal()

        // adManager may be null, in which case no ad notification is sent.
        this@VideoPageView.adView.adManager?.mainVideoIsComplete()

        listener.onVideoCompleted()
      }
    }

    castListener = object : CastManager.Listener {
      override fun onConnected() {
        NBCLog.d(LOG_TAG, "CastManager connect event: " + videoInfo.title)

        // pause local playback on connection
        videoView.pause()

        // Only trigger auto launch if we are not already playing on Cast
        if (!castManager.isPlaying) {
          playbackTargetManager.onCastLaunch()
        }
      }

      override fun onDisconnected() {
        if (this@VideoPageView.resumed) {
          playVideo()
        }
      }

      override fun onMediaStatusChange(status: MediaStatus) {
        NBCLog.d(LOG_TAG, "Media Event: {" + status.playerState + " " + status.idleReason)
        // Maps Cast state onto the controller. PLAYING gives playing=true and buffering=false,
        // BUFFERING gives the reverse, and any other state clears both.
        videoController.setIsPlaying(status.playerState == MediaStatus.PLAYER_STATE_PLAYING)
        videoController.setIsBuffering(status.playerState == MediaStatus.PLAYER_STATE_BUFFERING)
        videoController.show(0)
      }

      override fun onMetadataChange(itemId: String?, playlistId: String?, hostId: String?) {

      }

    }
  }

  /**
   * Called when the page becomes visible; the bar takes Cast control before the listener starts
   * receiving events.
   */
  fun connectToCast() {
    videoBar.takeControlOfChromecast()
    castManager.addListener(castListener)
  }

  fun disconnectFromCast() {
    castManager.removeListener(castListener)
  }

  /**
   * Ends the playback session and detaches from Cast.
   */
  override fun onDestroy() {
    playbackTargetManager.onVideoEnd()
    castManager.removeListener(castListener)
  }

  override fun onPause() {
    resumed = false
    savedSubscription?.unsubscribe()
  }

  override fun onResume() {
    resumed = true
    // Uses an empty id when videoInfo is null; results are observed on the main thread because
    // they update videoBar.
    savedSubscription = modelStore.isSaved(videoInfo?.id ?: "")
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(ReportErrorObserver("videoPageView:checkisSaved") { isSaved -> videoBar.isSaved = isSaved })

  }

  override fun onStart() {
    // The player is released or rebuilt only after a video session has started.
    if (playbackTargetManager.videoSessionStarted) {
      super.onStart()
    }
  }

  /**
   * Same gate as onStart, so a release happens only under the same condition as a rebuild.
   */
  override fun onStop() {
    if (playbackTargetManager.videoSessionStarted) {
      super.onStop()
    }
  }

  override fun onVideoViewPrepared(player: MediaPlayer) {
    super.onVideoViewPrepared(player)

    mainArtView.visibility = View.GONE

    // Built only after the player is prepared, because the helper needs the MediaPlayer. srtUrl is
    // null when videoInfo is null.
    captionsHelper = captionsHelperFor(videoInfo?.srtUrl, player, videoView, captionsView)
    captionsHelper.prepareCaptions()
  }

  /**
   * onDisconnected relies on the MANUAL default when it resumes playback.
   */
  fun playVideo(initiate: VideoInitiate = VideoInitiate.MANUAL) {
    playbackTargetManager.play(initiate)
  }

  override fun setVisibleHint(visible: Boolean) {
    if (visible) {
      connectToCast()
    } else {
      // Hiding stops local playback and shows the artwork again, so the page reappears with its
      // thumbnail rather than a stale frame.
      playbackTargetManager.resetLocal()
      mainArtView.visibility = View.VISIBLE
      disconnectFromCast()
    }
  }

  companion object {
    /**
     * Tag for logging
     */
    private val LOG_TAG = "VideoPageView"
  }
}
