/*
 * Bridges media controller callbacks to a PlaybackTargetManager, so position, duration, buffer,
 * play, pause and seek follow whichever target that manager picks. Scrub start and end are
 * reported to the event tracker.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappui.injection.D

class StandardVideoControllerListener(
    private val playbackTargetManager: PlaybackTargetManager
) : NBCMediaController.Listener {

    override fun getCurrentPosition(): Long {
        return playbackTargetManager.progress
    }

    override fun getCurrentDuration(): Long {
        return playbackTargetManager.getDuration()
    }

    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker

    override fun onPlay() {
        playbackTargetManager.play()
    }

    override fun getCurrentBuffering(): Int = playbackTargetManager.getBuffer()

    override fun onPause() {
        playbackTargetManager.pause()
    }

    /**
     * The scrub-complete event is sent before seeking, and the int progress is widened to Long for
     * seekTo.
     */
    override fun onSeek(progress: Int) {
        eventTracker.trackActionClipScrubComplete(
            playbackTargetManager.videoInfo,
            playbackTargetManager.currentVideoScreen
        )

        playbackTargetManager.seekTo(progress.toLong())
    }

    override fun onStartSeek() {
        eventTracker.trackActionClipScrubStart(
            playbackTargetManager.videoInfo,
            playbackTargetManager.currentVideoScreen
        )
    }
}
