/*
 * A base pager item that hosts a video view inside a container and releases it when the app is
 * backgrounded, then rebuilds it when the app is restored. Most devices use onStart and onStop for
 * this; devices matched by DeviceInfoUtils.isAmazonDevice use onResume and onPause, so each device
 * uses only one pair. Subclasses must assign videoContainer, videoController and
 * playbackTargetManager before calling createVideoView. lastPosition carries the playback position
 * across each release and rebuild.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.DeviceInfoUtils
import com.brarelia.newsappcommon.video.NBCExoMediaVideoView
import com.brarelia.newsappcommon.video.NBCExoPlayerErrorListener
import com.brarelia.newsappcommon.video.NBCMediaPlayerErrorListener
import com.brarelia.newsappcommon.video.captions.CaptionsHelper
import com.brarelia.newsappcommon.video.captions.NoOpCaptionsHelper
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter

abstract class VideoPlayerView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), LifecyclePagerAdapter.Item {
  /**
   * Read only when playback completes, so a subclass may reassign it after createVideoView.
   */
  open var listener: Listener? = null
  open var videoInfo: NBCVideoInfo? = null
  protected lateinit var videoView: NBCExoMediaVideoView
  protected lateinit var videoController: NBCMediaController
  protected lateinit var videoContainer: ViewGroup

  protected lateinit var playbackTargetManager: PlaybackTargetManager

  /**
   * Stored in milliseconds by onAppBackgrounded. It stays 0 until the first backgrounding, so a
   * rebuild before then seeks to 0.
   */
  private var lastPosition: Long = 0
  /**
   * Placeholder helper until a subclass swaps in a real one.
   */
  protected var captionsHelper: CaptionsHelper = NoOpCaptionsHelper("", TextView(context))



  override fun onStart() {
    // Rely on the existing `onPause` and `onResume` for Amazon devices.
    if (!DeviceInfoUtils.isAmazonDevice()) {
      onAppRestored()
    }
  }

  override fun onStop() {
    // Rely on the existing `onPause` and `onResume` for Amazon devices.
    if (!DeviceInfoUtils.isAmazonDevice()) {
      onAppBackgrounded()
    }
  }

  override fun onResume() {
    if (DeviceInfoUtils.isAmazonDevice()) {
      onAppRestored()
    }
  }

  override fun onPause() {
    if (DeviceInfoUtils.isAmazonDevice()) {
      onAppBackgrounded()
    }
  }

  /**
   * Pause playback, store the current video position and release the video player.
   */
  private fun onAppBackgrounded() {
    pauseVideo()

    // Read before release so the position can be restored after rebuilding. It is stored as Long
    // and narrowed back to Int for seekTo.
    lastPosition = videoView.currentPosition.toLong()
    videoView.release()
  }

  /**
   * Recreate the video player, reload playback and restore the video position.
   */
  private fun onAppRestored() {
    // A fresh view replaces the released one and is handed to the manager; reload runs before the
    // seek so the seek applies to the reloaded media.
    createVideoView()

    playbackTargetManager.reload()
    videoView.seekTo(lastPosition.toInt())
  }

  override fun onDestroy() {}

  protected open fun onVideoViewPrepared(player: MediaPlayer) {
    videoController.setIsBuffering(false)
  }

  /**
   * Runs on every rebuild. Clearing the container first means it never holds more than one video
   * view.
   */
  protected open fun createVideoView() {
    videoView = NBCExoMediaVideoView(context)

    playbackTargetManager.videoView = videoView

    videoContainer.removeAllViews()
    videoContainer.addView(videoView)

    videoView.setOnPreparedListener { player -> onVideoViewPrepared(player) }
    videoView.setOnCompletionListener { listener?.onVideoCompleted() }
    videoView.setOnErrorListener(NBCMediaPlayerErrorListener(videoInfo, videoView))
    videoView.addExoPlayerListener(NBCExoPlayerErrorListener(videoInfo, videoView))

    // A tap anywhere on the page toggles the controller; the click listener is set again on every
    // rebuild.
    setOnClickListener {
      if (videoController.isShowing) {
        videoController.hide()
      } else {
        videoController.show()
      }
    }
  }

  val playbackTimeMillis: Long
    get() = videoView.currentPosition.toLong()

  fun pauseVideo() {
    playbackTargetManager.pauseLocal()
  }

  override fun setVisibleHint(visible: Boolean) {

  }

  interface Listener {
    fun onVideoCompleted()
  }
}
