/*
 * Shows a swipeable pager of videos and keeps it in step with a cast session. The videos come
 * either from a playlist's video stories or from the video media nested in a host story. The
 * video, host and playlist ids live in the fragment arguments: setVideoWithHost and
 * setVideoWithPlaylist rewrite them, and prepareVideos rebuilds the list, installs a new
 * VideoPagerAdapter and plays the chosen video. Lifecycle callbacks are forwarded to the adapter,
 * while cast callbacks either send the local video to the cast device or resync the pager with
 * what is being cast. videoPager is lateinit, so methods that touch it fail if they run before
 * onViewCreated.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.gms.cast.MediaStatus
import com.brarelia.newsappcommon.analyticssupport.ComScoreMediaType
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.model.utils.deepFindMediaItems
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.VideoPagerAdapter
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.views.MobileFreewheelAdView
import com.brarelia.newsappui.views.VideoPageView
import com.brarelia.newsappui.views.VideoPlayerView

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

open class VideoPlayerFragment : NBCLeftDrawerFragment(), CastManager.Listener {
    protected lateinit var freewheelAdView: MobileFreewheelAdView
    /**
     * True only between onStart and onStop; setVideo and onMetadataChange reload only while it is
     * true.
     */
    var isStarted: Boolean = false
        private set
    /**
     * Kept so that a new load or onDestroyView can cancel a pending load before its result
     * replaces the adapter.
     */
    private var loadingSubscription: Subscription? = null
    private lateinit var videoPager: ViewPager
    private val apiManager = D.I().legacyApiManager
    private val castManager = D.I().castManager

    /**
     * Keys into the arguments bundle; the getters below read them back on every access.
     */
    private val ARGS_VIDEO_ID = "videoId"
    private val ARGS_HOST_ID = "hostId"
    private val ARGS_PLAYLIST_ID = "playlistId"

    /**
     * The list last given to the pager, so pager positions index into it;
     * launchCurrentVideoOnRemote sends it together with the current position.
     */
    private var currentVideos: List<NBCVideoInfo> = emptyList()

    /**
     * Yields null while the pager has no VideoPagerAdapter, for example before the first load has
     * finished.
     */
    protected fun getPrimaryAdapterItem(): VideoPageView? {
        return (videoPager.adapter as? VideoPagerAdapter)?.primaryItem as VideoPageView?
    }

    private val pageListener = object : VideoPlayerView.Listener {
        override fun onVideoCompleted() {
            // Auto-advance: with 3 videos and page 1 finishing, position 2 is less than 3, so the
            // pager scrolls and plays with CONTINUOUS; on the last page 3 is not less than 3 and
            // nothing happens. With no adapter the count is 0, so it never advances.
            val position = videoPager.currentItem + 1
            if (position < (videoPager.adapter?.count ?: 0)) {
                videoPager.setCurrentItem(position, true)
                getPrimaryAdapterItem()?.playVideo(VideoInitiate.CONTINUOUS)
            }
        }
    }

    fun launchCurrentVideoOnRemote() {
        val currentHostId = hostId
        val currentPlaylistId = playlistId
        val currentVideoIndex = videoPager.currentItem

        // The current page's playback time is passed so the remote can start from the same point;
        // it is 0 when there is no page.
        castManager.launchVideoOnRemote(currentVideos, currentPlaylistId, currentHostId, currentVideoIndex,
            getPrimaryAdapterItem()?.playbackTimeMillis ?: 0L)
    }

    override fun onConnected() {
        // Hand the current video to the cast device if it isn't playing and shows other content.
        if (!castManager.isPlaying &&
            (castManager.currentPlaylistId != playlistId ||
                castManager.currentHostId != hostId)) {
            launchCurrentVideoOnRemote()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.video_player_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops a late result from installing an adapter on a destroyed view, and
        // removing the listener stops cast callbacks from reaching this fragment.
        loadingSubscription?.unsubscribe()
        (videoPager.adapter as? VideoPagerAdapter)?.onDestroy()
        castManager.removeListener(this)
    }

    override fun onDisconnected() {
        // no-op
    }

    override fun onMediaStatusChange(status: MediaStatus) {
        // While the cast device plays an audio stream, the top pane holding this player is hidden.
        if (castManager.isPlayingAudioStream) {
            nbcActivity.hideTopPane()
        }
    }

    override fun onMetadataChange(itemId: String?, playlistId: String?, hostId: String?) {
        if (isStarted) {
            syncWithCast(itemId, playlistId, hostId)
        }
    }

    override fun onPause() {
        super.onPause()
        (videoPager.adapter as? VideoPagerAdapter)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        (videoPager.adapter as? VideoPagerAdapter)?.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Set before syncWithCast so that the reload its posted block may trigger passes the
        // isStarted check in setVideo.
        isStarted = true

        // Sync with the item currently being cast.
        syncWithCast(castManager.currentItemId, castManager.currentPlaylistId, castManager.currentHostId)
        (videoPager.adapter as? VideoPagerAdapter)?.onStart()
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
        (videoPager.adapter as? VideoPagerAdapter)?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoPager = view.findViewById(R.id.video_pager)
        freewheelAdView = view.findViewById(R.id.ad)
        freewheelAdView.registerLifecycle(lifecycleObservable)
        view.findViewById<View>(R.id.close).setOnClickListener { nbcActivity.hideTopPane() }

        // While video is being cast, the cast callbacks load the videos instead.
        if (!castManager.isPlaying || (castManager.isPlaying && castManager.isPlayingAudioStream)) {
            prepareVideos()
        }
        castManager.addListener(this)
    }

    /**
     * Each getter reads the arguments afresh, so changes made by the setters take effect
     * immediately; a missing bundle or key gives an empty string.
     */
    private val hostId: String
        get() = arguments?.getString(ARGS_HOST_ID, "") ?: ""

    private val playlistId: String
        get() = arguments?.getString(ARGS_PLAYLIST_ID, "") ?: ""

    private val videoId: String
        get() {
            return arguments?.getString(ARGS_VIDEO_ID, "") ?: ""
        }

    /**
     * Pauses the ad, then the visible page, then every page through the adapter.
     */
    fun pauseVideoAndAd() {
        freewheelAdView.pause()
        getPrimaryAdapterItem()?.pauseVideo()
        (videoPager.adapter as? VideoPagerAdapter)?.onPause()
    }

    private fun playVideo() {
        // If the id is not in the list, position is -1, the pager stays where it is, and whichever
        // page is primary plays.
        val position = currentVideos.indexOfFirst { it.id == videoId }
        if (position >= 0) {
            videoPager.setCurrentItem(position, true)
        }
        videoPager.post { // Deferred until the pager has handled the page change.
            getPrimaryAdapterItem()?.playVideo()
        }
    }

    private fun setVideo(videoId: String) {
        // If arguments is null, this write does nothing and prepareVideos keeps the old id.
        arguments?.putString(ARGS_VIDEO_ID, videoId)
        if (isStarted) {
            prepareVideos()
        }
    }

    fun setVideoWithHost(videoId: String, hostId: String) {
        arguments?.putString(ARGS_HOST_ID, hostId)
        // Host and playlist exclude each other: setting one clears the other, which decides the
        // branch taken in prepareVideos.
        arguments?.putString(ARGS_PLAYLIST_ID, "")
        setVideo(videoId)
    }

    fun setVideoWithPlaylist(videoId: String, playlistId: String) {
        arguments?.putString(ARGS_PLAYLIST_ID, playlistId)
        arguments?.putString(ARGS_HOST_ID, "")
        setVideo(videoId)
    }

    fun prepareVideos() {
        loadingSubscription?.unsubscribe()

        val source: Observable<List<NBCVideoInfo>?> = when {
            // Playlist branch, taken when there is no host or the host is the video itself. It
            // fetches the item if it is not stored locally, then the section's stories including
            // it, filtered to videos, then the feed whose title, analytics playlist id and group
            // label each entry. index is the position within the filtered list.
            hostId.isEmpty() || (hostId == videoId) -> {
                apiManager.getNewsItemIfNotLocal(videoId).flatMap {
                    modelStore.storiesForSectionIdIncludingStory(playlistId, videoId).map { list ->
                        list.filter { i -> i.type == NewsItem.Type.Video }
                    }
                }.flatMap { list ->
                    modelStore.feedById(playlistId).map { feed ->
                        list.mapIndexed { index, item ->
                            NBCVideoInfo(
                                eventTracker.getAdobeMapping(item, feed?.title, feed?.analyticsPlaylistId),
                                eventTracker.getNielsenMapping(item),
                                eventTracker.getComscoreMapping(ComScoreMediaType.VIDEO.value, item),
                                item.id, item.title, item.externalId, item.videoDuration,
                                item.videoType == NewsItem.VideoType.Live, item.fileName, item.contentSrc, item.coverArtUrl,
                                item.captionUrl, item.captionLinks?.webVtt, item.url, item.summary,
                                item.getAppIndexUri(activity), item.freewheelSection, item.freewheelTargetingMap,
                                feed?.title, index, feed?.group
                            )
                        }
                    }
                }
            }
            else -> {
                // Videos found in the media of the host story.
                modelStore.getContent(hostId).map { content ->
                    content?.mediaList?.deepFindMediaItems()?.filter { it.type == NewsItem.Type.Video }
                }.map {
                    // A null content or media list gives a null list here, which the subscriber
                    // ignores.
                    it?.mapIndexed { index, item ->
                        NBCVideoInfo(eventTracker.getAdobeMapping(item, null, null),
                            eventTracker.getNielsenMapping(item),
                            eventTracker.getComscoreMapping(ComScoreMediaType.VIDEO.value, item),
                            item.id, item.title, item.externalId, item.videoDuration,
                            item.videoType == NewsItem.VideoType.Live, item.fileName, item.contentSrc,
                            item.coverArtUrl, item.captionUrl, item.captionLinks?.webVtt, item.url,
                            item.summary, item.getAppIndexUri(activity), item.freewheelSection,
                            item.freewheelTargetingMap, item.section, index)
                    }
                }
            }
        }

        // The result is delivered on the main thread because it replaces the adapter. Errors are
        // logged and turned into null, so a failed load leaves the previous adapter in place.
        loadingSubscription = source.observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(LogAndReturnNull("playVideoInPlaylist:$videoId in $playlistId"))
            .subscribe { list ->
            if (list != null) {
                currentVideos = list
                // Each load builds a fresh adapter rather than updating the old one.
                videoPager.adapter = VideoPagerAdapter(currentVideos, playlistId, freewheelAdView, pageListener, this)
                playVideo()
            }
        }
    }

    private fun syncWithCast(videoId: String?, playlistId: String?, hostId: String?) {
        // Ignored while audio is cast, so an audio stream never replaces the video list.
        if (castManager.isPlayingAudioStream) {
            return
        }

        // Match the pager to the item being cast once pending view work has run.
        videoPager.post {
            // Same playlist and host: only the video id changes, and the list reloads even when
            // the fragment is stopped. Otherwise it switches to the cast's playlist, or else to
            // its host. If both are empty, nothing changes.
            if (playlistId == this.playlistId && hostId == this.hostId) {
                arguments?.putString(ARGS_VIDEO_ID, videoId)
                prepareVideos()
            } else if (!videoId.isNullOrEmpty() && !playlistId.isNullOrEmpty()) {
                setVideoWithPlaylist(videoId, playlistId)
            } else if (!videoId.isNullOrEmpty() && !hostId.isNullOrEmpty()) {
                setVideoWithHost(videoId, hostId)
            }
        }
    }
}
