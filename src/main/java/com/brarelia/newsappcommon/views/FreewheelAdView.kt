/*
 * Hosts an ad surface over a video player and drives a FreewheelAdManager through it. begin either
 * keeps the current manager, when its unrolled active slot targets the same item, or disposes it
 * and builds a new one sized to the player's screen mode. The internal listener shows and hides
 * this view and finally runs the stored playback callback. Lifecycle and play/pause calls go to
 * whichever manager is current, and a weakly held runnable refreshes the remaining-time label once
 * a second during an ad.
 */
package com.brarelia.newsappcommon.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.findViewTreeLifecycleOwner

import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.adsupport.FreewheelAdManager
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.media.NBCVideoPlayer
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo

import java.lang.ref.WeakReference

open class FreewheelAdView(context: Context,
                           attrs: AttributeSet?,
                           defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val adContainer: FrameLayout
    private val progress: View
    private val time: TextView

    var adManager: FreewheelAdManager? = null
    /**
     * Set on every begin call and invoked when the manager signals timeToPlay, so begin must run
     * before that signal arrives.
     */
    private lateinit var currentPlayback: () -> Unit
    private val timeUpdateRunnable = TimeUpdateRunnable(this)

    init {
        View.inflate(context, R.layout.ad_surface, this)
        adContainer = findViewById(R.id.ad_container)
        progress = findViewById(R.id.loadingProgress)
        time = findViewById(R.id.time_remaining)
    }

    /**
     * True only when a manager exists, has not rolled, has an active slot, and its targeting map
     * equals the new item's map; begin then keeps that manager and only tracks the clip start.
     */
    private fun rollingAdTargetsItem(targetingMap: Map<String, String>): Boolean {
        val manager = adManager ?: return false
        if (manager.hasRolled) return false
        if (!manager.hasActiveSlot) return false

        val rollingAdTargeting =
                manager.targetingMap

        NBCLog.d("Freewheel", "Rolling Ad target: $rollingAdTargeting")
        NBCLog.d("Freewheel", "Next Ad target: $targetingMap")
        return rollingAdTargeting == targetingMap
    }

    fun begin(videoInfo: NBCVideoInfo, configData: FreewheelAdManager.ConfigData, videoPlayer: NBCVideoPlayer, playback: () -> Unit) {
        currentPlayback = playback
        // Size follows the screen mode at 16:9: HALF with a root width of 1080 gives 1080 by 607
        // (9720 / 16 truncated), and FULL with a root height of 1080 gives 1920 by 1080. Any other
        // mode uses the root view size.
        val (width, height) = when (videoPlayer.currentVideoScreen) {
            VideoScreen.HALF -> rootView.width to (rootView.width * 9 / 16)
            VideoScreen.FULL -> (rootView.height * 16 / 9) to rootView.height
            else -> rootView.width to rootView.height
        }

        if (!rollingAdTargetsItem(videoInfo.targetingMap)) {
            adManager?.dispose()

            // Read after disposing but before reassigning, so only the very first manager gets
            // onStart and onResume here; later managers are begun without these calls.
            val firstTime = adManager == null
            // The constructor takes height before width, and the view must be attached under a
            // lifecycle owner or the non-null assertion throws.
            adManager = FreewheelAdManager(configData.siteSectionCustomId, videoInfo.targetingMap, configData, adContainer, internalListener, videoPlayer, videoInfo, findViewTreeLifecycleOwner()!!, height, width)

            if (firstTime) {
                adManager!!.onStart()
                adManager!!.onResume()
            }
            adManager!!.begin()
        } else {
            adManager?.trackOnClipStart()
        }
    }

    open fun onDestroy() {
        adManager?.onDestroy()
        adManager?.dispose()
    }

    fun onResume() {
        adManager?.onResume()
    }

    fun onStart() {
        adManager?.onStart()
    }

    fun onStop() {
        adManager?.onStop()
    }

    open fun pause() {
        adManager?.pause()
    }

    open fun play() {
        adManager?.resume()
    }

    /**
     * Removing any pending tick before posting keeps a single countdown running, however often
     * this is called.
     */
    internal fun postRunnable(delay: Long = 0) {
        removeCallbacks(timeUpdateRunnable)
        postDelayed(timeUpdateRunnable, delay)
    }

    /**
     * Goes through the open pause and play methods so subclass overrides take effect.
     */
    fun togglePlayPause() {
        adManager?.let {
            if (it.isPlaying) {
                pause()
            } else {
                play()
            }
        }
    }

    protected open fun updatePlayPause() {
        // Subclass is responsible for updating Play/Pause button
    }

    private val internalListener = object : FreewheelAdManager.Listener {
        override fun onPrepared() {
            // No-op
        }

        // Hides the loading indicator, shows the surface and starts the countdown at once.
        override fun onStart(adDuration: Long) {
            progress.visibility = View.GONE
            visibility = View.VISIBLE
            postRunnable()
        }

        override fun onResume() {
            updatePlayPause()
        }

        override fun onPause() {
            updatePlayPause()
        }

        override fun onEnd() {
            visibility = View.GONE
        }

        // Starts content playback through the callback stored by begin, then hides the ad surface.
        override fun timeToPlay() {
            currentPlayback()
            visibility = View.GONE
        }
    }

    /**
     * Holds the view weakly so a queued tick does not keep it alive, and stops quietly once the
     * view or its manager is gone.
     */
    private class TimeUpdateRunnable(adView: FreewheelAdView) : Runnable {
        private val adViewRef = WeakReference(adView)

        override fun run() {
            val adView = adViewRef.get() ?: return
            val adManager = adView.adManager ?: return

            // Whole seconds left, truncated: 14_999 ms remaining displays 14.
            val msRemaining = adManager.getDurationMillis() - adManager.getProgressMillis()
            adView.time.text = adView.resources.getString(R.string.ad_time, (msRemaining / 1000))
            // Reschedules only while the view is visible and the ad has started, so hiding the
            // view ends the loop.
            if (adView.visibility == View.VISIBLE && adManager.hasStarted) {
                adView.postRunnable(1_000L)
            }
        }
    }
}
