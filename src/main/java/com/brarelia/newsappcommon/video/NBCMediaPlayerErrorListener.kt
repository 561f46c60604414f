/*
 * Handles MediaPlayer errors according to how far playback got: a failure after the first ten
 * seconds reloads and restarts the video, and a failure within the first ten seconds is only
 * tracked. A failure before any position is reached is tracked with the network type and state,
 * and a toast is shown whose text depends on whether any network is active. Every path returns
 * true, so the error counts as handled.
 */
package com.brarelia.newsappcommon.video

import android.media.MediaPlayer
import android.net.NetworkInfo
import android.widget.Toast
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo

internal open class NBCMediaPlayerErrorListener(private val vidItem: NBCVideoInfo?, private val videoView: NBCExoMediaVideoView): MediaPlayer.OnErrorListener {

    private val eventTracker = D.I().eventTracker
    private val connectivityHelper = D.I().connectivityHelper
    private val context = D.I().context

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        NBCLog.e("VideoErrorHelper", "Failed to play video: ${vidItem?.id}")
        NBCLog.e("VideoErrorHelper", "contentSrc: ${vidItem?.contentSrc}")

        // currentPosition is compared in milliseconds, and 0 means playback never advanced.
        if (videoView.currentPosition > 0) {
            eventTracker.trackEventVideoErrorDuringPlay(what, extra, videoView.currentPosition, vidItem?.id, vidItem?.contentSrc)

            if (videoView.currentPosition > 10000) {
                // playback got past the first 10 seconds, just reload and start it back up
                videoView.reloadVideo()
                // start is posted to the view's message queue, so it runs on a later pass after
                // reloadVideo has returned.
                videoView.post { videoView.start() }
                return true
            }
        } else {
            // mp returned an error and never even got started
            // first let's check ourselves to see if we think we have a network connection
            var netState = NetworkInfo.State.UNKNOWN
            var netTypeString = "no internet connection"

            val activeNetworkInfo = connectivityHelper.getActiveNetworkInfo(context)
            if (activeNetworkInfo == null) {
                NBCLog.w("DEBUG", "mp error no net")
                Toast.makeText(context, R.string.network_failure_video_no_conn, Toast.LENGTH_LONG).show()
            } else {
                NBCLog.w("DEBUG", "mp error something else")

                val netType = activeNetworkInfo.type
                netTypeString = connectivityHelper.getNetTypeStringForCode(netType)
                netState = activeNetworkInfo.state
                Toast.makeText(context, R.string.network_failure_video, Toast.LENGTH_LONG).show()
            }

            eventTracker.trackEventVideoErrorDidNotStart(what, extra, netTypeString, netState, vidItem?.id, vidItem?.contentSrc)
        }

        return true
    }
}
