/*
 * Connects the app to Cast sessions and plays its video and audio on a remote receiver.
 * initCastContext registers a session listener; when a session starts or resumes, it takes the
 * session's RemoteMediaClient and attaches a media listener that passes status and metadata
 * changes on to registered Listener objects. The launch methods resolve a redirected stream URL
 * through Rx, then queueLoad the chosen item. When that load succeeds, they apply the caption
 * preference, record analytics and append the rest of the list. The remote client, the connection
 * flag, the current ids and the pending seek position are shared by all these paths, and every
 * playback call does nothing until a session has connected.
 */
package com.brarelia.newsappcommon.chromecast

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import androidx.mediarouter.app.MediaRouteButton
import com.devbrackets.android.exomedia.util.MediaUtil
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.images.WebImage
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.image.AIMSUrl
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.structures.NBCAudioInfo
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappcommon.video.getHighResVideoNewsItem
import com.brarelia.newsappcommon.video.isHlsStream
import com.brarelia.newsappcommon.video.captions.VIDEO_CAPTIONS_PREF
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Base Cast manager class that either informs analytics of Chromecast activity or
 * also makes the requests to play on cast.
 */
open class CastManager {

    /**
     * Custom metadata keys are written into each loaded item's MediaMetadata by the launch methods
     * and read back in onMetadataUpdated, so both sides must use the same strings.
     */
    private val MEDIA_METADATA_KEY_PLAYLIST_ID = "PLAYLISTID"
    internal val MEDIA_METADATA_KEY_VIDEO_ID = "VIDEOID"
    private val MEDIA_METADATA_KEY_HOST_ID = "HOSTID"

    /**
     * The only subtitle track id this class creates. setCaptionsEnabled activates the same id, so
     * the two must stay equal.
     */
    private val ENGLISH_TRACK_ID = 1

    /**
     * Collaborators are pulled from the injector when the instance is constructed, so D.I() must
     * already be populated by then.
     */
    private val appVals: ApplicationVals = D.I().appVals
    private val application: NBCApplication = D.I().application
    private val crashManager: CrashManager = D.I().crashManager
    internal val prefs: SharedPreferences = D.I().sharedPreferences
    internal val eventTracker: AnalyticsEventTracker = D.I().eventTracker

    /**
     * Target of the most recent seek in milliseconds, or -1 when none is pending. seekVideo sets
     * it and onStatusUpdated clears it on any non-buffering status, so progress reports the seek
     * target instead of the old stream position while the receiver buffers.
     */
    private var pendingSeekPosition = -1
    /**
     * The getter refreshes the value before returning it. When there is no pending seek and a
     * session is connected, the refresh is posted, so a read returns the value stored by an
     * earlier refresh.
     */
    var videoProgress = 0
        get() {
            setVideoProgress()
            return field
        }
        private set

    /**
     * Handler() binds to the looper of the thread that constructs the manager. Remote client calls
     * made from io-scheduler callbacks are posted here.
     */
    private val handler = Handler()

    protected var remoteMediaClient: RemoteMediaClient? = null
    lateinit private var sessionManager: SessionManager

    /**
     * Set by connect and cleared by teardown. Every playback, seek and caption call checks it
     * first.
     */
    var isConnected = false

    var currentItemId: String? = null
    var currentPlaylistId: String? = null
    var currentHostId: String? = null
    var isPlayingAudioStream = false
        private set

    /**
     * Wired to the Cast SessionManager by initCastContext. Only start, resume and end do any work;
     * the other callbacks are left empty.
     */
    private val sessionManagerListener = object : SessionManagerListener<Session> {
        override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
            // A resumed session re-attaches the remote listener but does not call
            // announceConnectEvent, unlike onSessionStarted.
            connect()
        }

        override fun onSessionEnding(session: Session) {
        }

        override fun onSessionSuspended(session: Session, reason: Int) {
        }

        override fun onSessionResuming(session: Session, sessionId: String) {
        }

        override fun onSessionResumeFailed(session: Session, errorCode: Int) {
        }

        override fun onSessionStarting(session: Session) {
        }

        override fun onSessionEnded(session: Session, error: Int) {
            // The media listener is detached before teardown, so no status or metadata callbacks
            // from this client reach the Listener objects after they hear of the disconnect.
            remoteMediaClient?.removeListener(remoteListener)
            teardown()
        }

        override fun onSessionStarted(session: Session, sessionId: String) {
            connect()
            announceConnectEvent()
        }

        override fun onSessionStartFailed(session: Session, error: Int) {
        }

        // Picks the remote client of the current cast session. If there is no current session,
        // remoteMediaClient becomes null while isConnected is still set true, and the null-safe
        // calls below do nothing.
        private fun connect() {
            remoteMediaClient = sessionManager.currentCastSession?.remoteMediaClient
            isConnected = true
            remoteMediaClient?.addListener(remoteListener)
            eventTracker.trackEventCastConnected()
        }
    }

    /**
     * Receives callbacks from the remote client once connect has attached it, and turns them into
     * Listener events.
     */
    private val remoteListener = object : RemoteMediaClient.Listener {
        override fun onStatusUpdated() {
            val mediaStatus = remoteMediaClient?.mediaStatus
            mediaStatus?.apply {
                // Any status other than buffering means the seek has settled, so the pending
                // target is dropped and videoProgress falls back to the stream position.
                if (playerState != MediaStatus.PLAYER_STATE_BUFFERING) {
                    pendingSeekPosition = -1
                }
                NBCLog.i(TAG, "Player state change: $playerState $idleReason")
                announceMediaEvent()
            }
        }

        override fun onPreloadStatusUpdated() {
        }

        override fun onSendingRemoteMediaRequest() {
        }

        override fun onAdBreakStatusUpdated() {
        }

        // Announces a change only when the playlist, video or host id differs from the stored one.
        // The stored ids are then updated, so repeated metadata callbacks for the same item
        // produce a single event.
        override fun onMetadataUpdated() {
            val mediaInfo = remoteMediaClient?.mediaInfo
            mediaInfo?.let { info ->
                val playlistId = info.metadata?.let { it.getString(MEDIA_METADATA_KEY_PLAYLIST_ID) }
                val videoId = info.metadata?.let { it.getString(MEDIA_METADATA_KEY_VIDEO_ID) }
                val hostId = info.metadata?.let { it.getString(MEDIA_METADATA_KEY_HOST_ID) }

                if (playlistId != currentPlaylistId || videoId != currentItemId || hostId != currentHostId) {
                    NBCLog.i(TAG, "Meta data change: $videoId $playlistId $hostId")
                    announceMetadataEvent(videoId, playlistId, hostId)
                    currentItemId = videoId
                    currentPlaylistId = playlistId
                    currentHostId = hostId
                }
            }
        }

        override fun onQueueStatusUpdated() {
        }

    }

    /**
     * Interface for listeners for Chromecast media status and metadata updates.
     */
    interface Listener {

        /**
         * Called when Chromecast device is connected.
         */
        fun onConnected()

        /**
         * Called when Chromecast device is disconnected.
         */
        fun onDisconnected()

        /**
         * Called when media status changes and state of Chromecast media player.
         *
         * @param status Metadata information describing the current and previously played assets.
         */
        fun onMediaStatusChange(status: MediaStatus)

        /**
         * Called when media metadata changes and informs the asset that is currently playing.
         * @param itemId obtained item ID for currently playing asset.
         * @param playlistId obtained playlist ID for currently playing asset.
         * @param hostId obtained host ID for currently playing asset.
         */
        fun onMetadataChange(itemId: String?, playlistId: String?, hostId: String?)
    }

    /**
     * Plain list with no duplicate check, so a listener added twice receives each event twice.
     */
    private val listeners = ArrayList<Listener>()

    private fun announceConnectEvent() {
        for (listener in listeners) {
            listener.onConnected()
        }
    }

    private fun announceDisconnectEvent() {
        for (listener in listeners) {
            listener.onDisconnected()
        }
    }

    /**
     * Builds the metadata sent with each video. Null thumbnail, summary, playlist and host are
     * skipped, while the title and video id are always written.
     */
    private fun mediaMetadataForVideo(videoData: NBCVideoInfo, playlist: String?, host: String?): MediaMetadata {
        val metaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        videoData.thumbnail?.apply {
            // The thumbnail is wrapped in AIMSUrl with 384 by 384, and the resulting uri becomes
            // the receiver's artwork.
            val aimsUrl = AIMSUrl(this, 384, 384)
            metaData.addImage(WebImage(aimsUrl.uri))
        }
        metaData.putString(MediaMetadata.KEY_TITLE, videoData.title)
        videoData.summary?.apply {
            metaData.putString(MediaMetadata.KEY_SUBTITLE, this)
        }
        playlist?.apply {
            metaData.putString(MEDIA_METADATA_KEY_PLAYLIST_ID, this)
        }
        metaData.putString(MEDIA_METADATA_KEY_VIDEO_ID, videoData.id)
        host?.apply {
            metaData.putString(MEDIA_METADATA_KEY_HOST_ID, this)
        }
        return metaData
    }

    /**
     * Returns one caption track when the video has a VTT URL and an empty list otherwise. An empty
     * list still reaches setMediaTracks in getMediaInfo.
     */
    private fun subtitleTracksForVideo(videoData: NBCVideoInfo): List<MediaTrack> {
        return if (videoData.vttUrl == null) {
            emptyList<MediaTrack>()
        } else {
            listOf(
                    MediaTrack.Builder(ENGLISH_TRACK_ID.toLong(), MediaTrack.TYPE_TEXT)
                            .setName("English Subtitle")
                            .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                            .setContentId(videoData.vttUrl)
                            .setLanguage("en-US")
                            .build()
            )
        }
    }

    /**
     * Uses the pending seek only when it is at least 1; -1 and 0 both fall through. Example: after
     * seekVideo(30000) the value 30000 is reported until a non-buffering status arrives.
     */
    private fun setVideoProgress() {
        var currentPosition = pendingSeekPosition
        if (currentPosition < 1) {
            if (isConnected) {
                // The stream position is read inside a handler post and written back from there,
                // so the current getter call returns before this update lands.
                handler.post({
                    val streamPosition = remoteMediaClient?.approximateStreamPosition
                    videoProgress = streamPosition?.toInt() ?: 0
                })
                return
            }
            // With no session the progress is reported as 0.
            currentPosition = 0
        }
        videoProgress = currentPosition
    }

    /**
     * Add new listener for Chromecast media status and metadata updates.
     *
     * @param listener a listener to add.
     * @return `true` if listener was added.
     */
    fun addListener(listener: Listener): Boolean {
        // Returns the result of ArrayList.add, which is true whenever it returns.
        return listeners.add(listener)
    }

    /**
     * Remove itself as a listener for Chromecast media status and metadata updates.
     * @param listener a listener to be removed.
     * @return `true` if this list contained the specified listener
     */
    fun removeListener(listener: Listener): Boolean {
        return listeners.remove(listener)
    }

    /**
     * Called when media status changes and state of Chromecast media player.
     */
    protected open fun announceMediaEvent() {
        // Status is read again for each listener. When the client or its status is null, no
        // listener is called.
        for (listener in listeners) {
            val mediaStatus = remoteMediaClient?.mediaStatus
            if (mediaStatus != null) {
                listener.onMediaStatusChange(mediaStatus)
            }
        }
    }

    /**
     * Called when media metadata changes and informs the asset that is currently playing.
     */
    protected open fun announceMetadataEvent(itemId: String?, playlistId: String?, hostId: String?) {
        for (listener in listeners) {
            listener.onMetadataChange(itemId, playlistId, hostId)
        }
    }

    /**
     * Called when player needs to associate a button for triggering chromecast connection.
     */
    fun associateWithButton(castButton: MediaRouteButton) {
        // On unsupported builds the button is left without Cast route handling.
        if (!isCastSupported) {
            return
        }
        NBCLog.d("CastManager", "setupChromeCast")
        CastButtonFactory.setUpMediaRouteButton(application, castButton)
    }

    val videoDuration: Int
        get() {
            // Stream duration from the receiver, narrowed to Int, or 0 when there is no session or
            // client.
            return if (isConnected) remoteMediaClient?.streamDuration?.toInt() ?: 0 else 0
        }

    /**
     * Initialize overall Chromecast session.
     * @param context the current context.
     */
    fun initCastContext(context: Context) {
        if (!isCastSupported) {
            return
        }
        try {
            // Throws when the Cast framework cannot start. The exception is reported as nonfatal,
            // and sessionManager then stays uninitialized while no session listener is registered.
            sessionManager = CastContext.getSharedInstance(context).sessionManager

            // Removing before adding keeps repeated calls, for example on every activity start,
            // from registering the listener twice.
            sessionManager.removeSessionManagerListener(sessionManagerListener)
            sessionManager.addSessionManagerListener(sessionManagerListener)
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "initCastContext")
        }
    }

    /**
     * Boolean indicating if Chromecast is supported on a specific build of app.
     */
    val isCastSupported: Boolean
        get() = !TextUtils.equals(appVals.appIdentity, "nightly") &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS

    /**
     * Boolean indicating if Chromecast is currently broadcasting.
     */
    val isPlaying: Boolean
        get() = isConnected && remoteMediaClient?.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING

    /**
     * Launch audio radio playback with associated [NBCAudioInfo] metadata on a remote Chromecast.
     *
     * @param audioData data about the audio asset.
     */
    open fun launchAudioOnRemote(audioData: NBCAudioInfo, imageUri: String?) {
        // No-op without a session, so the stream URL is never resolved.
        if (!isConnected) {
            return
        }
        val metaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            audioData.title?.apply {
                putString(MediaMetadata.KEY_TITLE, this)
            }
            audioData.description?.apply {
                putString(MediaMetadata.KEY_SUBTITLE, this)
            }
            // Audio writes empty playlist and host ids and stores the stream URL under the video
            // id key. onMetadataUpdated therefore reports the URL as the item id.
            putString(MEDIA_METADATA_KEY_PLAYLIST_ID, "")
            audioData.streamUrl?.apply {
                putString(MEDIA_METADATA_KEY_VIDEO_ID, this)
            }
            putString(MEDIA_METADATA_KEY_HOST_ID, "")
            imageUri?.apply {
                val aimsUrl = AIMSUrl(this, 384, 384)
                addImage(WebImage(aimsUrl.uri))
            }
        }
        // Set before the URL resolves, so it reads true even if the redirect lookup later fails.
        isPlayingAudioStream = true
        NetworkUtils.rxGetRedirectedUrl(audioData.streamUrl, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("CastManager: launchAudioOnRemote", { playableUrl: String ->
                    remoteMediaClient?.apply {
                        val mediaInfo = getMediaInfo(playableUrl, "audio/mpeg", metaData)
                        // Loads a single autoplaying item at index 0 with repeat off. No subtitle
                        // tracks are attached to audio.
                        this.queueLoad(arrayOf(MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build()), 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, JSONObject())
                    }
                }))
    }

    /**
     * Launch video playback with associated [NBCVideoInfo] metadata on a remote Chromecast.
     *
     * @param vidItems the videos to play; the one at [itemPosition] starts first, the rest are queued.
     */
    open fun launchVideoOnRemote(vidItems: List<NBCVideoInfo>, playlistId: String?, hostId: String?, itemPosition: Int, startPositionInMs: Long = 0, loadHd:Boolean = true) {
        if (!isConnected) {
            return
        }

        // itemPosition must be a valid index into vidItems, or this throws before anything is
        // loaded.
        val videoInfo = vidItems[itemPosition]
        val metadata = mediaMetadataForVideo(videoInfo, playlistId, hostId)
        val tracks = subtitleTracksForVideo(videoInfo)

        // setStartTime takes seconds. Example: startPositionInMs 90500 becomes 90.5.
        val seekPosition = startPositionInMs / 1000.0

        isPlayingAudioStream = false
        NetworkUtils.rxGetRedirectedUrl(videoInfo.contentSrc, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("CastManager: launchVideoOnRemote", { url:String ->

                    NBCLog.i(TAG, "Launch url original: " + videoInfo.contentSrc)
                    NBCLog.i(TAG, "Launch url redirected: " + url)
                    val uri = Uri.parse(url)
                    // HLS is loaded directly from this callback on the main thread. Only MP4 goes
                    // through the SD or HD choice.
                    if (uri.isHlsStream()) {
                        NBCLog.i(TAG, "Launch HLS: $url")
                        val mimeType =
                                MediaUtil.MediaType.HLS.mimeType
                        val mediaInfo = getMediaInfo(url, mimeType, metadata, tracks)
                        val queueItem = MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setStartTime(seekPosition).build()
                        // The rest of the list is appended only after the first item loads
                        // successfully. A failed load queues nothing more and leaves captions
                        // untouched.
                        remoteMediaClient?.queueLoad(arrayOf(queueItem), 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, JSONObject())?.setResultCallback { result ->
                            if (result.status.isSuccess) {
                                // Captions follow the stored preference, which defaults to off.
                                // This works only because the item was built with the track id
                                // that setCaptionsEnabled activates.
                                setCaptionsEnabled(prefs.getBoolean(VIDEO_CAPTIONS_PREF, false))
                                eventTracker.trackEventCastedVideo(metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID))
                                loadQueueItems(vidItems, itemPosition, playlistId, hostId, loadHd)
                            }
                        }
                    } else if (videoInfo.id.isNullOrEmpty() || !loadHd) {
                        NBCLog.i(TAG, "Launch SD mp4: $url")
                        launchMP4Video(seekPosition, metadata, url, tracks, vidItems, playlistId, hostId, itemPosition, loadHd)
                    } else {
                        // A failed HD lookup is turned into null by onErrorReturn. That makes it
                        // fall through to the SD URL instead of ending the stream.
                        getHighResVideoNewsItem(videoInfo.id!!)
                                .onErrorReturn(LogAndReturnNull("CastManager: getHighResVideoCastMediaItem"))
                                .observeOn(Schedulers.io())
                                .subscribe(ReportErrorObserver("CastManager: launchVideoOnRemote", { hdNewsItem ->
                                    if (hdNewsItem != null && !hdNewsItem.contentSrc.isNullOrEmpty()) {
                                        NBCLog.i(TAG, "Fetched video by url: ${hdNewsItem.id}")
                                        val hdUrl = NetworkUtils.getRedirectedUrl(hdNewsItem.contentSrc, true)
                                        NBCLog.i(TAG, "Launch HD mp4: $hdUrl")
                                        launchMP4Video(seekPosition, metadata, hdUrl, tracks, vidItems, playlistId, hostId, itemPosition, loadHd)
                                    } else {
                                        NBCLog.i(TAG, "Launch SD mp4: $url")
                                        launchMP4Video(seekPosition, metadata, url, tracks, vidItems, playlistId, hostId, itemPosition, loadHd)
                                    }
                                }))
                    }
                }))
    }

    /**
     * Called from the main thread on the SD path and from an io thread on the HD path. Posting to
     * the handler makes queueLoad and its callback run on the handler's thread in both cases.
     */
    internal fun launchMP4Video(seekPosition: Double, metadata: MediaMetadata, url: String, tracks: List<MediaTrack>, vidItems: List<NBCVideoInfo>, playlistId:String?, hostId:String?, itemPosition: Int, loadHd:Boolean) {
        handler.post({
            val mimeType =
                    MediaUtil.MediaType.MP4.mimeType
            val mediaInfo = getMediaInfo(url, mimeType, metadata, tracks)
            val queueItem = MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setStartTime(seekPosition).build()
            // Same success sequence as the HLS branch: captions, analytics, then the remaining
            // queue.
            remoteMediaClient?.queueLoad(arrayOf(queueItem), 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, JSONObject())?.setResultCallback { result ->
                if (result.status.isSuccess) {
                    setCaptionsEnabled(prefs.getBoolean(VIDEO_CAPTIONS_PREF, false))
                    eventTracker.trackEventCastedVideo(metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID))
                    loadQueueItems(vidItems, itemPosition, playlistId, hostId, loadHd)
                }
            }
        })
    }

    /**
     * Appends every item except the one already playing, starting after it and wrapping around.
     * Example: 5 items at position 2 gives items 3, 4, 0, 1. A one-item list or position 0 of a
     * single item leaves the queue empty.
     */
    internal fun loadQueueItems(items: List<NBCVideoInfo>, itemPosition: Int, playlistId: String?, hostId: String?, loadHd: Boolean) {
        val piecesToBeLoaded = ArrayList<NBCVideoInfo>()
        // Guards the subList call so the last position adds nothing from the tail.
        if (itemPosition < items.size - 1) {
            piecesToBeLoaded.addAll(items.subList(itemPosition + 1, items.size))
        }
        if (itemPosition > 0) {
            piecesToBeLoaded.addAll(items.subList(0, itemPosition))
        }
        // Each item's URL is resolved with the synchronous redirect call, so the per-item work
        // runs on the io scheduler.
        Observable.from(piecesToBeLoaded)
                .observeOn(Schedulers.io())
                .flatMap { videoInfo ->
                    val metaData = mediaMetadataForVideo(videoInfo, playlistId, hostId)
                    val mediaTracks = subtitleTracksForVideo(videoInfo)
                    val url = NetworkUtils.getRedirectedUrl(videoInfo.contentSrc, true)
                    NBCLog.i(TAG, "Load url original: " + videoInfo.contentSrc)
                    NBCLog.i(TAG, "Load url redirected: $url")
                    val uri = Uri.parse(url)
                    val queueItemBuilder: MediaQueueItem.Builder
                    // Mirrors the launch branches: HLS as is, SD MP4 when there is no id or loadHd
                    // is false, and otherwise an HD lookup.
                    if (uri.isHlsStream()) {
                        NBCLog.i(TAG, "Load HLS $url")
                        val mimeType = MediaUtil.MediaType.HLS.mimeType
                        val mediaInfo = getMediaInfo(url, mimeType, metaData, mediaTracks)
                        queueItemBuilder = MediaQueueItem.Builder(mediaInfo)
                        Observable.just(queueItemBuilder.setAutoplay(true).build())
                    } else if (videoInfo.id.isNullOrEmpty() || !loadHd) {
                        NBCLog.i(TAG, "Load SD mp4 $url")
                        val mimeType = MediaUtil.MediaType.MP4.mimeType
                        val mediaInfo = getMediaInfo(url, mimeType, metaData, mediaTracks)
                        queueItemBuilder = MediaQueueItem.Builder(mediaInfo)
                        Observable.just(queueItemBuilder.setAutoplay(true).build())
                    } else {
                        // A null HD result falls back to the SD URL. Unlike the launch path, this
                        // branch has no onErrorReturn, so a lookup error goes to the
                        // ReportErrorObserver.
                        getHighResVideoNewsItem(videoInfo.id!!).observeOn(Schedulers.io()).map { hdNewsItem ->
                            var hdQueueItemBuilder: MediaQueueItem.Builder
                            if (hdNewsItem != null) {
                                NBCLog.i(TAG, "Fetched video by url: ${hdNewsItem.id}")
                                val hdUrl = NetworkUtils.getRedirectedUrl(hdNewsItem.contentSrc, true)
                                NBCLog.i(TAG, "Load HD mp4 $hdUrl")
                                val mimeType = MediaUtil.MediaType.MP4.mimeType
                                val mediaInfo = getMediaInfo(hdUrl, mimeType, metaData, mediaTracks)
                                hdQueueItemBuilder = MediaQueueItem.Builder(mediaInfo)
                            } else {
                                NBCLog.i(TAG, "Load SD mp4 $url")
                                val mimeType = MediaUtil.MediaType.MP4.mimeType
                                val mediaInfo = getMediaInfo(url, mimeType, metaData, mediaTracks)
                                hdQueueItemBuilder = MediaQueueItem.Builder(mediaInfo)
                            }
                            // Queued items autoplay and carry no start time, so each one begins
                            // from its start.
                            hdQueueItemBuilder.setAutoplay(true).build()
                        }
                    }
                }
                .subscribe(ReportErrorObserver("CastManager: populatequeue", { queueItem ->
                    handler.post({
                        // Appends are posted to the handler because the items are emitted on io
                        // threads.
                        remoteMediaClient?.queueAppendItem(queueItem, JSONObject())
                    })
                }))
    }

    /**
     * Builds the MediaInfo for the given URL, using the URL as the content id. A null tracks
     * argument skips setMediaTracks entirely, which is how audio is loaded.
     */
    internal fun getMediaInfo(url: String, mimeType: String, metadata: MediaMetadata, tracks: List<MediaTrack>? = null) = MediaInfo.Builder(url)
            .setContentType(mimeType)
            .setStreamType(MediaInfo.STREAM_TYPE_NONE)
            .setMetadata(metadata)
            .apply { tracks?.apply { setMediaTracks(this) } }
            .build()

    /**
     * Pause playback of media on chromecast.
     */
    fun pauseVideo() {
        if (isConnected) {
            try {
                // Exceptions from the client are reported as nonfatal, so a control call never
                // crashes the caller.
                remoteMediaClient?.pause()
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, TAG + ":" + "pauseVideo")
            }

        }
    }

    /**
     * Resume playback of media on chromecast.
     */
    fun resumeVideo() {
        if (isConnected) {
            try {
                remoteMediaClient?.play()
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, TAG + ":" + "resumeVideo")
            }

        }
    }

    /**
     * Stop playback of media on chromecast.
     */
    fun stopPlayback() {
        if (isConnected) {
            try {
                remoteMediaClient?.stop()
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, TAG + ":" + "stopPlayback")
            }

        }
    }

    /**
     * Seek to the provided position on the chromecast.
     *
     * @param positionMs the position of the playable media in milliseconds.
     */
    fun seekVideo(positionMs: Long) {
        if (isConnected) {
            val position = positionMs.toInt()
            try {
                // Stored before the seek request, so a videoProgress read right after this call
                // already reports the target.
                pendingSeekPosition = position
                // seek receives the original Long; only the stored pending value is narrowed to
                // Int.
                remoteMediaClient?.seek(positionMs)
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, TAG + ":" + "seekVideo")
            }

        }
    }

    /**
     * Toggle the captions on the Chromecast.
     *
     * @param set should captions be enabled or not.
     */
    fun setCaptionsEnabled(set: Boolean) {
        if (isConnected) {
            try {
                // An empty array turns off every active track. Enabling asks for track 1 whether
                // or not the loaded item has a caption track.
                val tracks = if (set) longArrayOf(ENGLISH_TRACK_ID.toLong()) else LongArray(0)
                remoteMediaClient?.setActiveMediaTracks(tracks)
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, TAG + ":" + "captions")
            }

        }
    }

    /**
     * Should be called when the [CastManager] is not going to be used anymore, or when
     * Chromecast gets disconnected form a playing media.
     */
    protected open fun teardown() {
        // The disconnect is tracked only when a session was actually connected, so repeated
        // teardowns record it once.
        if (isConnected) {
            eventTracker.trackEventCastDisconnected()
        }
        // Cleared before the listeners hear of the disconnect, so they see no session.
        isConnected = false
        // The ids are reset so the first metadata update of a later session is treated as a change
        // and announced.
        currentItemId = null
        currentPlaylistId = null
        currentHostId = null
        announceDisconnectEvent()
    }

    companion object {
        private const val TAG = "CastManager"
    }
}
