/*
 * Routes playback of one video between the local video view and a cast session. When a session is
 * connected and its current item id matches this video, duration, progress, buffer, play, pause
 * and seek go to the cast manager; otherwise they fall back to the base manager. Play also sends
 * tracking events on each path and adds the video id to history.
 */
package com.brarelia.newsappui.views

import android.content.res.Configuration
import com.brarelia.newsappcommon.adsupport.FreewheelAdManager
import com.brarelia.newsappcommon.analyticssupport.ComscoreComponent
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.video.requestAudioFocus
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.fragments.VideoPlayerFragment
import com.brarelia.newsappui.injection.D

class StandardPlaybackTargetManager(
    videoInfo: NBCVideoInfo,
    fwConfigData: FreewheelAdManager.ConfigData,
    private val playlistId: String,
    mediaController: NBCMediaController,
    adView: FreewheelAdView,
    private val castManager: CastManager,
    private val videoPlayerFragment: VideoPlayerFragment
) : PlaybackTargetManager(mediaController, adView, fwConfigData, videoInfo) {

    private val modelStore: LegacyModelStore =
        D.I().legacyModelStore

    /**
     * True only while connected and the cast item id equals this video's id, so a session playing
     * another video does not count.
     */
    private fun isRelatedToCastingItem(): Boolean {
        return castManager.isConnected && nbcVideoInfo.id == castManager.currentItemId
    }

    override fun getDuration(): Long {
        return if (isRelatedToCastingItem()) castManager.videoDuration.toLong() else super.getDuration()
    }

    override fun getProgress(): Long {
        return if (isRelatedToCastingItem()) castManager.videoProgress.toLong() else super.getProgress()
    }

    override fun getBuffer(): Int {
        // Reports 100 while this video is casting, in place of the local buffer value.
        return if (isRelatedToCastingItem()) 100 else super.getBuffer()
    }

    override fun getCurrentVideoScreen(): VideoScreen {
        // A connected session selects CAST even when it is playing another video; otherwise
        // portrait gives HALF and any other orientation gives FULL.
        return when {
            castManager.isConnected -> VideoScreen.CAST
            videoView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> VideoScreen.HALF
            else -> VideoScreen.FULL
        }
    }

    override fun playMainVideo(showMediaControls: Boolean) {
        // The showMediaControls argument is ignored: local main playback is requested only with no cast
        // session, and nothing happens before the fragment is started.
        if (videoPlayerFragment.isStarted) {
            super.playMainVideo(!castManager.isConnected)
        }
    }

    /**
     * Starts a new tracking session and sends the clip and stream play events, passing position 0
     * for the file play event.
     */
    override fun onCastLaunch() {
        trackNewVideoSession()
        eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
        eventTracker.trackStreamSenseClip(nbcVideoInfo.comscore)
        eventTracker.trackDeepalyticsVideoPlay(nbcVideoInfo.fileName, 0L)
    }

    override fun play(initiator: VideoInitiate, showMediaControls: Boolean) {
        nbcVideoInfo.initiate = initiator

        // Three cases: this video is already on the cast device and is resumed, a session holds
        // another item and this one is launched remotely, or there is no session and the video
        // plays locally.
        if (isRelatedToCastingItem()) {

            castManager.resumeVideo()

            mediaController.show(0)
            mediaController.setShowSeek(true)

            trackNewVideoSession()
            eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
            eventTracker.trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType.PLAY, progress)
            eventTracker.trackDeepalyticsVideoPlay(nbcVideoInfo.fileName, progress)

        } else if (castManager.isConnected) {
            onCastLaunch()
            mediaController.setShowSeek(true)
            mediaController.show(0)

            videoPlayerFragment.launchCurrentVideoOnRemote()

        } else {

            // With no URI or no started session the full start path runs, and a loaded video
            // resumes only while the fragment is resumed; otherwise nothing plays.
            if (videoView.videoUri == null || !videoSessionStarted) {
                startVideo()
            } else if (videoPlayerFragment.isResumed) {

                // Asks for audio focus before starting the view, then updates the controller state
                // and tells the ad manager, if any, that the main video is playing.
                requestAudioFocus(context, afChangeListener)

                videoView.start()
                mediaController.setShowSeek(true)
                mediaController.setIsPlaying(true)
                mediaController.show()
                adView.adManager?.mainVideoIsPlaying()

                eventTracker.trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType.PLAY, progress)
                eventTracker.trackDeepalyticsVideoPlay(nbcVideoInfo.fileName, progress)
                eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
            }
        }

        // Runs on every play call in all three branches, even when nothing starts, and errors go
        // to a ReportErrorObserver.
        modelStore.addToHistory(nbcVideoInfo.id)
            .subscribe(ReportErrorObserver("VideoFragment:playMainVideo:addToHistory"))
    }

    override fun pause() {
        if (isRelatedToCastingItem()) {
            castManager.pauseVideo()
            trackPause()
        } else {
            super.pause()
        }
    }

    override fun seekTo(position: Long) {
        if (isRelatedToCastingItem()) {
            castManager.seekVideo(position)
        } else {
            super.seekTo(position)
        }
    }
}
