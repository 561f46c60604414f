/*
 * Turns ExoPlayer failures and stalls into reports: an error goes out as a nonfatal crash report
 * and an analytics event, then a long toast tells the user, while a buffering stall is logged with
 * the playback position. A null vidItem is allowed and sends a null id, source and file name.
 */
package com.brarelia.newsappcommon.video

import android.widget.Toast
import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.listener.ExoPlayerListener
import com.google.android.exoplayer.ExoPlayer
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo

internal open class NBCExoPlayerErrorListener(private val vidItem: NBCVideoInfo?, private val videoView: EMVideoView) : ExoPlayerListener {

    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val crashManager: CrashManager = D.I().crashManager
    private val context = D.I().context

    override fun onError(e: Exception) {
        crashManager.reportNonfatal(e, "exoplayerListener:onError")
        eventTracker.trackEventExoplayerError(e.message, vidItem?.id, vidItem?.contentSrc)
        Toast.makeText(context, "Problem loading video.", Toast.LENGTH_LONG).show()
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Buffering is only counted while playback is requested, so a paused player that buffers
        // is not tracked.
        if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
            eventTracker.trackDeepalyticsVideoBuffering(vidItem?.fileName, videoView.currentPosition)
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}
}
