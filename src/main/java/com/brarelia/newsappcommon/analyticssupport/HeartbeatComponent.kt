/*
 * Reports video and audio playback to the Adobe media heartbeat service. The init block builds one
 * MediaHeartbeat from a config and a delegate wrapping the player. The public track methods then
 * forward session, play, pause, seek, ad and completion events to it. Each track method first
 * posts a debug message on the EventBus and logs, then runs its heartbeat call inside safely, so
 * an exception becomes a non-fatal crash report instead of escaping. Session and ad events carry a
 * media object plus a context-data map built from fixed app values, the current Eastern time and
 * the current page, merged with the item's adobeMap.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaHeartbeatConfig
import com.adobe.primetime.va.simple.MediaObject
import com.devbrackets.android.exomedia.util.EMCompatUtil
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.media.NBCMediaPlayer
import com.brarelia.newsappcommon.model.structures.NBCAudioInfo
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.utils.NBCDateUtils
import de.greenrobot.event.EventBus

/**
 * This class takes care of the heartbeat portion of the analytics
 */
class HeartbeatComponent(player: NBCMediaPlayer, private val application: Application, private val appVals: ApplicationVals,
                         private val util: EventTrackerUtil, private val eventBus: EventBus,
                         private val isAudio: Boolean) {
    private val HEARTBEAT_SERVER = "media.hb.tracking.example"
    private val NOT_AVAILABLE = "not available"

    /**
     * Nullable so destroy can drop it; every track call goes through ?. and silently skips the
     * heartbeat call once it is null.
     */
    private var mediaHeartbeat: MediaHeartbeat? = null

    /**
     * Computed once in init and copied into every metadata map by getCommonContextData, so these
     * values stay the same for the component's lifetime.
     */
    private val persistentContextData: Map<AdobeContextData, String>

    init {
        // A missing package is logged as a warning and yields null rather than failing
        // construction.
        val packageInfo: PackageInfo? = try {
            application.packageManager.getPackageInfo(application.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
            null
        }

        // Both the app and network entries use analyticsAppName; the version joins name and code
        // with a dot, e.g. versionName "5.2" and versionCode 310 give "5.2.310".
        persistentContextData = mapOf(
                Pair(AdobeContextData.VIDEO_APP, appVals.analyticsAppName),
                Pair(AdobeContextData.VIDEO_APP_VERSION, packageInfo?.versionName + "." + packageInfo?.versionCode),
                Pair(AdobeContextData.VIDEO_PLATFORM, appVals.analyticsPlatform),
                Pair(AdobeContextData.VIDEO_NETWORK, appVals.analyticsAppName)
        )

        val delegate = NBCMediaHeartbeatDelegate(player)
        val config = MediaHeartbeatConfig()
        config.trackingServer = HEARTBEAT_SERVER
        // The same ExoPlayer-support test is repeated in getAdBreakInfo, getAdInfo and
        // getAdVideoMetadata, so the session config and ad reports name the same player.
        config.playerName = if (EMCompatUtil.supportsExo(application)) "Exoplayer" else "Native" // Player name you want in Adobe's reporting

        config.debugLogging = D.I().isDebugMode
        config.channel = "on-domain"
        config.ssl = true
        // Nielsen settings are added only when supportNielsen holds, which is never the case for
        // an audio component.
        if (supportNielsen()) {
            config.nielsenConfigKey = "NIELSEN_CONFIG_KEY"
        }
        // Created only here; after destroy there is no path that builds a new heartbeat for this
        // component.
        mediaHeartbeat = MediaHeartbeat(delegate, config)
        eventBus.post(DebugHelper.MessageEvent("Heartbeat start"))
        NBCLog.i("Analytics", "Heartbeat start")
    }

    /**
     * Ad break named after the player and placed at the given video position, with the start time
     * passed as 0.0.
     */
    private fun getAdBreakInfo(position: Long): MediaObject {
        val playerName = if (EMCompatUtil.supportsExo(application)) "Exoplayer" else "Native"

        return MediaHeartbeat.createAdBreakObject(
                playerName,
                position,
                0.0)
    }

    /**
     * The ad id falls back to "not available" when null or empty, and that same value becomes the
     * Nielsen asset id.
     */
    private fun getAdInfo(adId: String, duration: Double, position: Long): MediaObject {
        val playerName = if (EMCompatUtil.supportsExo(application)) "Exoplayer" else "Native"

        val mediaObject = MediaHeartbeat.createAdObject(
                playerName,
                getMetadataValue(adId),
                position,
                duration)
        if (supportNielsen()) {
            mediaObject.setValue(MediaHeartbeat.MediaObjectKey.NielsenAdMetadata, getNielsenAdMetadata(getMetadataValue(adId), duration))
        }
        return mediaObject
    }

    /**
     * Starts from the shared video context data, adds the ad player name, converts keys to
     * strings, then copies info.adobeMap last so its entries replace computed ones with the same
     * key.
     */
    private fun getAdVideoMetadata(info: NBCVideoInfo, screen: VideoScreen): Map<String, String> {
        val metaData = getVideoMetaData(info, screen)
        metaData.put(AdobeContextData.AD_PLAYERNAME, if (EMCompatUtil.supportsExo(application)) "Exoplayer" else "Native")

        val convertedMap = HashMap<String, String>()
        convertedMap.putAll(util.convertVideoContextDataMapping(metaData))
        convertedMap.putAll(info.adobeMap) // Allow overrides
        return convertedMap
    }

    /**
     * Teardown this component
     */
    fun destroy() {
        // Only drops the reference and reports it; any session end has to be sent before this,
        // since later track calls no longer reach a heartbeat.
        mediaHeartbeat = null
        eventBus.post(DebugHelper.MessageEvent("Heartbeat destroy"))
        NBCLog.i("Analytics", "Heartbeat destroy")
    }

    /**
     * Audio is always reported as live: length -1.0 and type "linear", with title and stream URL
     * falling back to "not available".
     */
    private fun getAudioInfo(info: NBCAudioInfo): MediaObject {
        return MediaHeartbeat.createMediaObject(
                getMetadataValue(info.title),
                getMetadataValue(info.streamUrl),
                -1.0, // Live content
                "linear")
    }

    private fun getAudioMetaData(screen: VideoScreen): Map<String, String> {
        // Copies the common data so audio-specific keys never touch persistentContextData.
        val metaData = HashMap<AdobeContextData, String>(getCommonContextData())

        metaData.put(AdobeContextData.VIDEO_INITIATE, "Manual")
        metaData.put(AdobeContextData.VIDEO_SCREEN, screen.value)
        metaData.put(AdobeContextData.VIDEO_STATUS, "unrestricted")
        // An unset page name becomes "" here, which the mapping below reports as "not available".
        metaData.put(AdobeContextData.PAGE_NAME, util.currentPageName.orEmpty())
        metaData.put(AdobeContextData.CONTENT_TYPE, "Audio")
        // Without a current page type, the front page's type value is reported.
        metaData.put(AdobeContextData.PAGE_TYPE, util.currentPageType ?: PageType.FRONT.value)
        metaData.put(AdobeContextData.CHANNEL, "on-domain")
        return util.convertVideoContextDataMapping(metaData)
    }

    /**
     * Built fresh on each call, so the time fields reflect the moment of the event; e.g. at 14:05
     * Eastern on a Tuesday, minute is "14:05", hour "14:00" and day "Tuesday".
     */
    private fun getCommonContextData(): HashMap<AdobeContextData, String> {
        val contextData = HashMap<AdobeContextData, String>()
        contextData.putAll(persistentContextData)
        contextData.put(AdobeContextData.VIDEO_MINUTE, util.getCurrentEasternTime("HH:mm"))
        contextData.put(AdobeContextData.VIDEO_HOUR, util.getCurrentEasternTime("HH") + ":00")
        contextData.put(AdobeContextData.VIDEO_DAY, util.getCurrentEasternTime("EEEE"))
        contextData.put(AdobeContextData.VIDEO_DATE, util.getCurrentEasternTime(appVals.analyticsDateFormat))
        return contextData
    }

    private fun getMainVideoMetadata(info: NBCVideoInfo, screen: VideoScreen): Map<String, String> {
        val metaData = getVideoMetaData(info, screen)
        metaData.put(AdobeContextData.CHANNEL, "on-domain")

        val convertedMap = HashMap<String, String>()
        convertedMap.putAll(util.convertVideoContextDataMapping(metaData))
        convertedMap.putAll(info.adobeMap) // Allow overrides
        return convertedMap
    }

    private fun getMetadataValue(value: String?): String {
        // TextUtils.isEmpty returns true for null, so the cast only runs on a non-empty string;
        // null and "" both become "not available".
        return if (!TextUtils.isEmpty(value)) value as String else NOT_AVAILABLE
    }

    private fun getNielsenAdMetadata(assetId: String, length: Double): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // Ad Nielsen metadata always marks the ad as a preroll, whatever its position.
        map.put("type", "preroll")
        map.put("assetid", assetId)
        map.put("length", length)
        return map
    }

    private fun getNielsenAppValues(): HashMap<String, String> {
        val values = HashMap<String, String>()
        values.put("clientid", "NIELSEN_CLIENT_ID")
        // The subbrand is chosen only by whether appIdentity equals "today".
        values.put("subbrand", if (appVals.appIdentity == "today") "c30" else "c04")
        values.put("adloadtype", "2")
        return values
    }

    private fun getVideoInfo(info: NBCVideoInfo): MediaObject {
        val videoTitle = getMetadataValue(info.title)
        val externalId = getMetadataValue(info.externalId)
        //duration in seconds for non-live, -1 for live
        val duration = if (info.isLive) -1.0 else (NBCDateUtils.getMillisecondsFromDuration(info.videoDuration) / 1000.0)
        // Live wins first as "linear"; otherwise a fileName containing "nn_netcast" gives "VOD
        // Episode", and every other case, including a null or empty fileName, gives "VOD Clip".
        val type = if (info.isLive) "linear" else if (!TextUtils.isEmpty(info.fileName)) if (info.fileName!!.contains("nn_netcast")) "VOD Episode" else "VOD Clip" else "VOD Clip"

        val mediaObj = MediaHeartbeat.createMediaObject(videoTitle, externalId, duration, type)
        if (supportNielsen()) {
            // With map addition the right side wins, so clientid, subbrand and adloadtype from
            // getNielsenAppValues replace the same keys in info.nielsen.
            mediaObj.setValue(MediaHeartbeat.MediaObjectKey.NielsenContentMetadata, info.nielsen + getNielsenAppValues())
            mediaObj.setValue(MediaHeartbeat.MediaObjectKey.NielsenChannelMetadata, hashMapOf(Pair("channelName", appVals.nielsenChannelName)))
        }
        return mediaObj
    }

    private fun supportNielsen(): Boolean {
        return !appVals.nielsenMappings.isEmpty() && !isAudio
    }

    /**
     * Only the debug message and log depend on audioInfo being present; callers still run their
     * heartbeat call when it is absent.
     */
    private fun trackAudioActionBase(action: String) {
        if (util.audioPlayer?.audioInfo != null) {
            eventBus.post(DebugHelper.MessageEvent("Heartbeat " + action + " - " + util.audioPlayer!!.audioInfo?.description))
            NBCLog.i("Analytics", "Heartbeat " + action)
        }
    }

    /**
     * Posts and logs only; a null info is logged as an error, yet trackPlay, trackPause, seek,
     * complete and session end still send their heartbeat call, while session start and ad methods
     * skip it.
     */
    private fun trackVideoActionBase(info: NBCVideoInfo?, screen: VideoScreen?, action: String) {
        if (info == null) {
            NBCLog.e("Analytics", "Tried to " + action + " but videoInfo was null!")
            return
        }
        eventBus.post(DebugHelper.MessageEvent("Heartbeat " + action + " - " + info.title))
        NBCLog.i("Analytics", "Heartbeat " + action)
    }

    private fun trackVideoAdActionBase(info: NBCVideoInfo?, action: String) {
        if (info == null) {
            NBCLog.e("Analytics", "Tried to " + action + " but videoInfo was null!")
            return
        }
        eventBus.post(DebugHelper.MessageEvent("Heartbeat " + action + " - " + info.title))
        NBCLog.i("Analytics", "Heartbeat " + action)
    }

    /**
     * Base video context data shared by main-content and ad reporting; callers add their own keys
     * to the returned mutable map before conversion.
     */
    fun getVideoMetaData(videoInfo: NBCVideoInfo, videoScreen: VideoScreen): HashMap<AdobeContextData, String> {
        val metaData = HashMap<AdobeContextData, String>(getCommonContextData())
        metaData.put(AdobeContextData.VIDEO_PROGRAM, appVals.analyticsAppName)
        metaData.put(AdobeContextData.VIDEO_STATUS, "unrestricted")
        metaData.put(AdobeContextData.CONTENT_TYPE, "Video")
        metaData.put(AdobeContextData.VIDEO_SCREEN, videoScreen.value)

        // VIDEO_INITIATE is left out entirely when the video carries no initiate value.
        if (videoInfo.initiate != null) {
            metaData.put(AdobeContextData.VIDEO_INITIATE, videoInfo.initiate!!.value)
        }

        var pageType = util.currentPageType ?: PageType.FRONT.value
        // When no current page name is set, the name is built from the playlist group as a front
        // page (a missing group is skipped like an empty one).
        var pageName: String = util.currentPageName.takeUnless { TextUtils.isEmpty(it) }
                ?: util.getPageName(PageType.FRONT, videoInfo.playlistGroup.orEmpty())

        // Full screen overrides both page values: the type becomes the video player page and the
        // name is built from the video title, ignoring the current page.
        if (videoScreen == VideoScreen.FULL) {
            pageType = PageType.VIDEO_PLAYER.value
            pageName = util.getPageName(PageType.VIDEO_PLAYER, videoInfo.title)
        }
        metaData.put(AdobeContextData.PAGE_NAME, pageName)
        metaData.put(AdobeContextData.PAGE_TYPE, pageType)
        // continuousStreams is sent as its decimal string, e.g. 3 becomes "3".
        metaData.put(AdobeContextData.VIDEO_STREAM_COUNT, videoInfo.continuousStreams.toString())
        return metaData
    }

    fun isAudio(): Boolean {
        return isAudio
    }

    /**
     * Catches crashes in heartbeat
     */
    fun safely(errorNote: String, action: () -> Unit) {
        // Only Exception is caught; the note is tagged as "HeartbeatComponent:" plus errorNote,
        // e.g. "HeartbeatComponent:trackPlay".
        try {
            action()
        } catch (e: Exception) {
            D.I().crashManager.reportNonfatal(e, "HeartbeatComponent:$errorNote")
        }
    }

    /**
     * Call this after the video player track session is up and the ad object is available.
     * @param position -- video position
     */
    fun trackAdComplete(info: NBCVideoInfo?, videoScreen: VideoScreen, adId: String, duration: Double, position: Long) {
        trackVideoAdActionBase(info, "trackAdComplete")
        if (info != null) {
            safely("trackAdComplete") {
                // Ad complete is sent before ad break complete, the reverse of trackAdStart's
                // order; each event rebuilds its metadata, so the time fields can differ between
                // the two.
                mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdComplete, getAdInfo(adId, duration, position), getAdVideoMetadata(info, videoScreen))
                mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdBreakComplete, getAdBreakInfo(position), getAdVideoMetadata(info, videoScreen))
            }
        }
    }

    /**
     * Call this after the video player track session is up and the ad object is available.
     * @param position -- video position
     */
    fun trackAdStart(info: NBCVideoInfo?, videoScreen: VideoScreen, adId: String, duration: Double, position: Long) {
        trackVideoAdActionBase(info, "trackAdStart")
        if (info != null) {
            safely("trackAdStart") {
                // Break start is sent before ad start, so the ad is reported inside an open break.
                mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdBreakStart, getAdBreakInfo(position), getAdVideoMetadata(info, videoScreen))
                mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.AdStart, getAdInfo(adId, duration, position), getAdVideoMetadata(info, videoScreen))
            }
        }
    }

    fun trackAudioPlay() {
        trackAudioActionBase("trackAudioPlay")
        safely("trackAudioPlay") {
            mediaHeartbeat?.trackPlay()
        }
    }


    fun trackAudioSessionEnd() {
        trackAudioActionBase("trackAudioSessionEnd")
        safely("trackAudioSessionEnd") {
            mediaHeartbeat?.trackSessionEnd()
        }
    }

    fun trackAudioSessionStart() {
        trackAudioActionBase("trackAudioSessionStart")
        safely("trackAudioSessionStart") {
            val info = util.audioPlayer?.audioInfo
            if (info != null) {
                // Map addition lets getAudioMetaData's computed entries replace same-key entries
                // from info.adobeMap, the opposite precedence from the video paths.
                mediaHeartbeat?.trackSessionStart(getAudioInfo(info), info.adobeMap + getAudioMetaData(util.audioPlayer!!.currentVideoScreen))
            }
        }
    }

    fun trackComplete(info: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(info, videoScreen, "trackComplete")
        safely("trackComplete") {
            mediaHeartbeat?.trackComplete()
        }
    }

    fun trackPause(info: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(info, videoScreen, "trackPause")
        safely("trackPause") {
            mediaHeartbeat?.trackPause()
        }
    }

    fun trackPlay(info: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(info, videoScreen, "trackPlay")
        safely("trackPlay") {
            mediaHeartbeat?.trackPlay()
        }
    }

    fun trackSeekComplete(info: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(info, videoScreen, "trackSeekComplete")
        safely("trackSeekComplete") {
            // Seek events carry an empty media object and no context data; only the event type is
            // reported.
            mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.SeekComplete, MediaObject(), emptyMap<String, String>())
        }
    }

    fun trackSeekStart(info: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(info, videoScreen, "trackSeekStart")
        safely("trackSeekStart") {
            mediaHeartbeat?.trackEvent(MediaHeartbeat.Event.SeekStart, MediaObject(), emptyMap<String, String>())
        }
    }

    fun trackSessionEnd(info: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(info, videoScreen, "trackSessionEnd")
        safely("trackSessionEnd") {
            mediaHeartbeat?.trackSessionEnd()
        }
    }

    fun trackSessionStart(info: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(info, videoScreen, "trackSessionStart")
        // Unlike play and pause, session start sends nothing when info is null, because both the
        // media object and its metadata are built from info.
        if (info != null) {
            safely("trackSessionStart") {
                mediaHeartbeat?.trackSessionStart(getVideoInfo(info), getMainVideoMetadata(info, videoScreen))
            }
        }
    }

}
