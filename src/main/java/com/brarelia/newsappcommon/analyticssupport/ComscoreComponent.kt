/*
 * Sets up comScore analytics when constructed, turns news items into comScore label maps and
 * reports video clips, playback events and user consent. getComScoreDataFromNewsItem turns a
 * NewsItem into a label map through getComscoreLegacyMapping. The caller then passes that map to
 * trackStreamSenseClip, which adds the current clip number and content type, sets the metadata on
 * the shared StreamingAnalytics and advances the counter. trackStreamSenseEvent sends playback
 * state to that same instance. trackStreamSensePlaylist replaces the instance and resets numbering
 * to 1, so it should run before the first clip of a new playlist. Debug messages are also posted
 * to the event bus.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Application
import android.text.TextUtils
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.privacy.CcpaString
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.utils.NBCDateUtils
import de.greenrobot.event.EventBus

class ComscoreComponent constructor(
    appContext: Application,
    private val appVals: ApplicationVals,
    private val eventBus: EventBus,
    private val appConfig: ApplicationConfiguration,
    private val util: EventTrackerUtil) {
    /**
     * Placeholder sent for any label that has no data; getMetadataValue substitutes it for null or
     * empty input.
     */
    private val COMSCORE_NULL = "*null"
    private val isMobile = appVals.platform === ApplicationVals.Platform.MOBILE
    /**
     * Shared by the clip, event and playlist calls; trackStreamSensePlaylist replaces it instead
     * of resetting it.
     */
    private var streamingAnalytics: StreamingAnalytics = StreamingAnalytics()
    /**
     * Sent as ns_st_cn, incremented after each tracked clip and set back to 1 by
     * trackStreamSensePlaylist.
     */
    private var comScoreClipNumber = 1

    init {
        // Any exception during setup is only logged, so construction still succeeds and the
        // tracking methods can still be called.
        try {
            val comscoreBuilder = PublisherConfiguration.Builder()
                    .publisherId(appVals.comscoreC2)
            val comscore = comscoreBuilder.build()
            Analytics.getConfiguration().addClient(comscore)
            // On mobile the app name is used unchanged; elsewhere a space and a string resource
            // suffix are appended.
            val comscoreAppNameDestination = if (isMobile) appVals.comscoreAppName else appVals.comscoreAppName + " " + appContext.resources.getString(R.string.comscore_app_name_suffix)
            Analytics.getConfiguration().setApplicationName(comscoreAppNameDestination);
            NBCLog.i("Analytics", "Set comScore values: " + comscoreAppNameDestination + " " + appVals.comscoreC2)
            Analytics.start(appContext)
            eventBus.post(DebugHelper.MessageEvent("comScore start - $comscoreAppNameDestination"))
        } catch (e: Exception) {
            NBCLog.w("DEBUG", "Failed to initiate ComScore", e)
        }

    }

    /**
     * Builds the labels for one clip. On mobile, c3 gets the entity name, c4 the coding and c6
     * COMSCORE_NULL. Elsewhere, c3 gets the platform name, c4 the entity name and c6 the coding.
     */
    private fun getComscoreLegacyMapping(contentType: String, date: String?, coding: String?, guid: String?, runLength: String?, brand: String?, subSection: String?, title: String?): HashMap<String, String?> {
        eventBus.post(DebugHelper.MessageEvent("comScore getComscoreLegacyMapping - $contentType"))
        val c3Value = if (isMobile) appVals.comscoreEntityName else appVals.comscorePlatformName
        val c4Value =
                if (isMobile) coding
                else appVals.comscoreEntityName

        val c6Value =
                if (isMobile)
                    COMSCORE_NULL
                else
                    coding
        val comscoreLegacyMap = HashMap<String, String?>()
        // guid, brand, subSection and title go through getMetadataValue, while runLength and date
        // are stored as passed in.
        comscoreLegacyMap.put("ns_st_ci", getMetadataValue(guid))
        comscoreLegacyMap.put("ns_st_cl", runLength)
        comscoreLegacyMap.put("ns_st_pu", getMetadataValue(brand))
        comscoreLegacyMap.put("ns_st_pr", getMetadataValue(subSection))
        comscoreLegacyMap.put("ns_st_ep", getMetadataValue(title))
        comscoreLegacyMap.put("ns_st_sn", COMSCORE_NULL)
        comscoreLegacyMap.put("ns_st_en", COMSCORE_NULL)
        comscoreLegacyMap.put("ns_st_ti", COMSCORE_NULL)
        comscoreLegacyMap.put("ns_st_ia", "0")
        comscoreLegacyMap.put("ns_st_ce", "0")
        comscoreLegacyMap.put("ns_st_ddt", COMSCORE_NULL)
        comscoreLegacyMap.put("ns_st_tdt", date)

        comscoreLegacyMap.put("ns_st_st", appVals.comscoreAppName)
        comscoreLegacyMap.put("ns_st_ge", "News")

        comscoreLegacyMap.put("c3", c3Value)
        comscoreLegacyMap.put("c4", c4Value)
        comscoreLegacyMap.put("c6", c6Value)

        // Added last; trackStreamSenseClip recomputes these two keys, so the counter stored here
        // can be stale by the time the clip is tracked.
        comscoreLegacyMap.putAll(getComscoreNonStaticValues(contentType))

        return comscoreLegacyMap
    }

    /**
     * The clip number is read at call time, so it reflects every clip tracked so far.
     */
    private fun getComscoreNonStaticValues(contentType: String): HashMap<String, String> {
        val nonStaticValues = HashMap<String, String>()
        nonStaticValues.put("ns_st_cn", comScoreClipNumber.toString())
        nonStaticValues.put("ns_st_ct", contentType)
        return nonStaticValues
    }

    private fun getMetadataValue(value: String?): String {
        // Null or empty input becomes "*null"; the !! cannot throw because isEmpty is true for
        // null.
        return if (TextUtils.isEmpty(value)) COMSCORE_NULL else value!!
    }

    fun getComScoreDataFromNewsItem(contentType: String, item: NewsItem?): HashMap<String, String?> {
        var fileDate: String
        try {
            // Reformats the broadcast date from MM/dd/yyyy to yyyy-MM-dd using formatters from the
            // shared map. If a formatter is missing, the result is null and becomes COMSCORE_NULL.
            val broadcastDateFormatter = util.dateFormatMap.get("MM/dd/yyyy")
            val broadcastDate = broadcastDateFormatter?.parse(item?.broadcastDate)

            val isoDateFormatter = util.dateFormatMap.get("yyyy-MM-dd")
            fileDate = getMetadataValue(isoDateFormatter?.format(broadcastDate))
        } catch (e: Exception) {
            e.printStackTrace()
            fileDate = COMSCORE_NULL
        }

        // Looks up coding by the item's source name in the remote config and uses the default when
        // the source or its coding key is absent.
        val coding = appConfig.config.comScore.get(item?.sourceName)?.get("coding") ?: COMSCORE_CODING_DEFAULT

        // The video duration is converted to milliseconds and sent as a string in ns_st_cl.
        return getComscoreLegacyMapping(contentType, fileDate, coding, item?.fileName, NBCDateUtils.getMillisecondsFromDuration(item?.videoDuration).toString(), item?.brand, item?.subSection, item?.title)
    }

    @JvmOverloads
    fun trackStreamSenseClip(mapping: HashMap<String, String?>, contentType: String, clipLabel: String? = null, adTitle: String? = null) {
        val metadata = HashMap<String, String?>()
        metadata.putAll(mapping)
        // Overrides any ns_st_cn and ns_st_ct copied from the mapping with current values.
        metadata.putAll(getComscoreNonStaticValues(contentType))

        // A non-null clipLabel replaces the length label; for ads it also sets the ad length
        // below.
        if (clipLabel != null) {
            metadata["ns_st_cl"] = clipLabel
        }
        val clip = ContentMetadata.Builder()
                .customLabels(metadata)
                .build()

        streamingAnalytics.setMetadata(clip)
        var eventLog = "Tracked StreamSense Clip ${metadata.entries.joinToString { "${it.key}=${it.value}" }}"
        if (adTitle != null) {
            // A numeric label such as "15000" gives length 15000; a null or non-numeric label
            // gives 0.
            val adLength = clipLabel?.toLongOrNull() ?: 0
            val adLabels = mapOf("cs_ad_tu" to adTitle)
            val adMetadata = AdvertisementMetadata.Builder()
                    .mediaType(231)
                    .relatedContentMetadata(clip)
                    .length(adLength)
                    .customLabels(adLabels)
                    .build()
            streamingAnalytics.setMetadata(adMetadata)
            eventLog += adLabels.entries.joinToString { "${it.key}=${it.value}" }
        }
        // Advanced only after the content and any ad metadata are set, so both use the same clip
        // number.
        comScoreClipNumber++
        NBCLog.i("Analytics", eventLog)
    }

    /**
     * BUFFER and PLAY first restart measurement from the given position; PAUSE and END ignore the
     * position except in the logs.
     */
    fun trackStreamSenseEvent(event: VideoStreamEventType, position: Long) {
        when(event) {
            VideoStreamEventType.BUFFER -> {
                streamingAnalytics.startFromPosition(position)
                streamingAnalytics.notifyBufferStart()
            }
            VideoStreamEventType.PLAY -> {
                streamingAnalytics.startFromPosition(position)
                streamingAnalytics.notifyPlay()
            }
            VideoStreamEventType.PAUSE -> {
                streamingAnalytics.notifyPause()
            }
            VideoStreamEventType.END -> {
                streamingAnalytics.notifyEnd()
            }
        }
        eventBus.post(DebugHelper.MessageEvent("comScore trackStreamSenseEvent - ${event.name} - $position"))
        NBCLog.i("Analytics", "Tracked StreamSense Event ${event.name} $position")
    }

    fun trackStreamSensePlaylist() {
        // Discards all state from the previous playlist instead of ending it.
        streamingAnalytics = StreamingAnalytics()
        comScoreClipNumber = 1
        eventBus.post(DebugHelper.MessageEvent("comScore trackStreamSensePlaylist"))
        NBCLog.i("Analytics", "Tracked StreamSense Playlist")
    }

    fun updateUserConsent(ccpaString: CcpaString) {
        val optIn = ccpaString.userOptedIn
        val comscoreC2 = appVals.comscoreC2
        val comscore = Analytics.getConfiguration().getPublisherConfiguration(comscoreC2)
        // The persistent label is "0" only when the user has not opted in.
        comscore.setPersistentLabel("cs_ucfr", if (optIn) "" else "0")
        Analytics.notifyHiddenEvent()
        NBCLog.i("Analytics", "Update comScore user consent: opted-in = ${optIn}")
    }

    companion object {
        /**
         * Fallback coding used when the config has no entry for the item's source.
         */
        const val COMSCORE_CODING_DEFAULT = "brarelia"
    }

    /**
     * Playback states that trackStreamSenseEvent maps to StreamingAnalytics calls.
     */
    enum class VideoStreamEventType {
        BUFFER, PLAY, PAUSE, END
    }
}
