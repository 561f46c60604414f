/*
 * Builds the strings and maps that analytics calls send: colon-joined page names, context-data
 * maps, a second video metadata map, formatted dates, normalized section and title strings, and
 * readable media error messages. Blank values are replaced with "not available" through
 * getMetadataValue, which most builders call. Date patterns are cached in dateFormatMap, filled
 * with four presets at construction and extended on demand by getCurrentEasternTime. The page
 * name, page context and player fields are mutable shared state that other components set and
 * read, such as GoogleAnalyticsComponent reading currentPageName.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.media.MediaPlayer
import android.text.TextUtils
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.application.BaseConfig
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.media.NBCAudioPlayer
import com.brarelia.newsappcommon.media.NBCMediaPlayer
import com.brarelia.newsappcommon.media.NBCVideoPlayer
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.NBCDateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

open class EventTrackerUtil(
        private val appVals: ApplicationVals
) {
    /**
     * Placeholder that getMetadataValue returns for null or empty values.
     */
    private val NOT_AVAILABLE = "not available"
    /**
     * Read once at construction from the default_time_zone string resource; it is applied only to
     * formatters that getCurrentEasternTime creates.
     */
    private val defaultTimeZone: String = D.I().resources.getString(R.string.default_time_zone)

    var videoPlayer: NBCVideoPlayer? = null
    var audioPlayer: NBCAudioPlayer? = null

    /**
     * Maps each player to whether it is active; a player with no entry counts as inactive in the
     * is...Active checks.
     */
    val activePlayers: HashMap<NBCMediaPlayer, Boolean> = HashMap()

    var currentPageName: String? = ""
    var currentPageContextData: HashMap<String, Any> = HashMap()
    var currentPageType: String? = null
    var currentPublishedDate: Date? = null

    /**
     * Formatters cached by pattern string; the four presets use the device default time zone, and
     * a pattern already present is reused as is.
     */
    val dateFormatMap: HashMap<String, SimpleDateFormat> = HashMap()

    init {
        with(dateFormatMap) {
            put(DATE_FORMAT_MM_DD_YYYY, SimpleDateFormat(DATE_FORMAT_MM_DD_YYYY, Locale.US))
            put(DATE_FORMAT_MM_DD_YYYY_SLASHED, SimpleDateFormat(DATE_FORMAT_MM_DD_YYYY_SLASHED, Locale.US))
            put(DATE_FORMAT_YYYY_MM_DD, SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD, Locale.US))
            put(DATE_FORMAT_YYYYMMDD_TIME, SimpleDateFormat(DATE_FORMAT_YYYYMMDD_TIME, Locale.US))
        }
    }

    fun setCurrentPageName(type: PageType?, vararg params: String) {
        currentPageName = getPageName(type, *params)
    }

    /**
     * Joins app name, platform, the type's value and each non-empty param with ':', e.g. app
     * "news", platform "android", null type and params ("world", "") give "news:android:world".
     */
    fun getPageName(type: PageType?, vararg params: String): String {
        val b = StringBuilder(appVals.analyticsPageAppName)

        b.append(':').append(appVals.analyticsPagePlatform)

        type?.let { b.append(':').append(type.value) }

        params.forEach {
            if (!TextUtils.isEmpty(it)) {
                b.append(':').append(it)
            }
        }

        return b.toString()
    }

    /**
     * Each enum key becomes its value string, and each null or empty value becomes "not
     * available".
     */
    fun convertContextDataMapping(input: Map<AdobeContextData, String>): HashMap<String, Any> {
        val adobeContextData = HashMap<String, Any>()
        for (key in input.keys) {
            adobeContextData.put(key.value, getMetadataValue(input.get(key)))
        }
        return adobeContextData
    }

    /**
     * The regex strips a leading "news" plus any one character, so a key "news.section" becomes
     * "videosection"; keys without that prefix are kept unchanged.
     */
    fun convertVideoContextDataMapping(input: Map<AdobeContextData, String?>): Map<String, String> {
        return input
                .mapKeys { it.key.value.replace("^news.".toRegex(), "video") }
                .mapValues { getMetadataValue(it.value) }
    }

    /**
     * Null fields end up as "not available"; the publish-date key is only added when published is
     * set, formatted as MM-dd-yyyy.
     */
    fun getAdobeDataFromNewsItem(videoNewsItem: NewsItem, playlist: String?, playlistId: String?): Map<String, String> {
        val contextData = HashMap<AdobeContextData, String?>()
        contextData.put(AdobeContextData.VIDEO_CONTENT_CATEGORY, videoNewsItem.section)
        contextData.put(AdobeContextData.SUBCAT_1, videoNewsItem.subSection)
        contextData.put(AdobeContextData.VIDEO_CONTENT_SOURCE, videoNewsItem.sourceName)
        contextData.put(AdobeContextData.VIDEO_TITLE, videoNewsItem.title)
        contextData.put(AdobeContextData.VIDEO_GUID, videoNewsItem.fileName)
        contextData.put(AdobeContextData.VIDEO_CONTENT_RATING, videoNewsItem.sentiment)
        contextData.put(AdobeContextData.PLAYLIST, playlist)
        contextData.put(AdobeContextData.PLAYLIST_ID, playlistId)
        videoNewsItem.published?.let {
            contextData.put(AdobeContextData.VIDEO_PUBLISH_DATE, dateFormatMap.get(DATE_FORMAT_MM_DD_YYYY)?.format(it))
        }
        return convertVideoContextDataMapping(contextData)
    }

    fun getNielsenDataFromNewsItem(videoNewsItem: NewsItem?): HashMap<String,String> {
        val result = HashMap<String,String>()
        result["type"] = "content"
        result["assetid"] = getMetadataValue(videoNewsItem?.fileName)
        result["crossId2"] = getMetadataValue(videoNewsItem?.fileName)
        result["program"] = getMetadataValue(videoNewsItem?.sourceName)
        result["title"] = getMetadataValue(videoNewsItem?.title)
        // Live items report -1.0; otherwise milliseconds are divided by 1000.0, e.g. 90500 ms
        // gives "90.5".
        result["length"] = (if (videoNewsItem?.videoType === NewsItem.VideoType.Live) -1.0 else NBCDateUtils.getMillisecondsFromDuration(videoNewsItem?.videoDuration) / 1000.0).toString()
        videoNewsItem?.published?.let {
            // Formatted as "yyyyMMdd HH:mm:ss"; the key is left out when there is no published
            // date.
            result["airdate"] = (dateFormatMap.get(DATE_FORMAT_YYYYMMDD_TIME)?.format(it) ?: "")
        }
        // A null or empty fileName gives "N".
        result["isfullepisode"] = if (videoNewsItem?.fileName?.contains("nn_netcast") == true) "Y" else "N"
        result["pipmode"] = "false"
        result["adloadtype"] = "2"
        return result
    }

    open fun getConfig(): BaseConfig {
        return D.I().appConfig.config
    }

    /**
     * A pattern not yet cached gets a new formatter in the configured default zone, e.g. "HH:mm"
     * returns the current time there; an empty result becomes "not available".
     */
    fun getCurrentEasternTime(format: String): String {
        if (!dateFormatMap.containsKey(format)) {
            val sdf = SimpleDateFormat(format, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone(defaultTimeZone)
            dateFormatMap.put(format,sdf)
        }
        return dateFormatMap.get(format)?.let { getMetadataValue(it.format(Date())) } ?: getMetadataValue("")
    }

    /**
     * Only null and "" are replaced; whitespace-only strings are returned unchanged.
     */
    fun getMetadataValue(metadataValue: String?): String {
        return if (!TextUtils.isEmpty(metadataValue))
            metadataValue!!
        else
            NOT_AVAILABLE
    }

    /**
     * Removes only space characters and lowercases, e.g. "World News" gives "worldnews"; null
     * gives "".
     */
    fun normalizeSectionString(section: String?): String {
        var sectionString = ""
        section?.let {
            sectionString = it.replace(" ".toRegex(), "").toLowerCase(Locale.US)
        }
        return sectionString
    }

    /**
     * Trims control characters and spaces, drops anything not alphanumeric or space, joins runs of
     * spaces with '_' and lowercases, e.g. "  Hello, World!  Now " gives "hello_world_now".
     */
    fun normalizeTitleString(title: String?): String {
        var titleString = ""
        title?.let {
            titleString = title.trim { it <= ' ' }
                    .replace("[^A-Za-z0-9 ]".toRegex(), "")
                    .replace(" +".toRegex(), "_")
                    .toLowerCase(Locale.US)
        }
        return titleString
    }

    fun getVideoViewErrorMessage(what: Int, extra: Int): String {
        var whatError: String? = null
        // The code and description arrays are parallel, so entries must stay at matching indexes.
        val whatErrorCodes = intArrayOf(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, MediaPlayer.MEDIA_ERROR_TIMED_OUT, MediaPlayer.MEDIA_ERROR_IO, MediaPlayer.MEDIA_ERROR_MALFORMED, MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
        val whatErrorDescriptions = arrayOf("Unknown media player error", "Media server died", "The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.", "Some operation took too long to complete (more than 3-5 seconds.)", "File or network related operation errors", "Bitstream is not conforming to the related coding standard or file spec.", "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.")

        for (i in whatErrorCodes.indices) {
            if (what == whatErrorCodes[i]) {
                whatError = whatErrorDescriptions[i]
            }
        }

        if (whatError == null) {
            // An unmatched code falls back to its decimal number.
            whatError = "" + what
        }

        // Extra codes default to hex, e.g. what 42 and extra 255 give "Error: 42 (ff)", unless one
        // of the named values below matches.
        var extraError = Integer.toString(extra, 16)
        when (extra) {
            Integer.MIN_VALUE -> extraError = "UNKNOWN_ERROR"
            Integer.MIN_VALUE + 1 -> extraError = "BAD_TYPE"
            Integer.MIN_VALUE + 2 -> extraError = "FAILED_TRANSACTION"
            Integer.MIN_VALUE + 3 -> extraError = "NOT_ENOUGH_DATA"
            Integer.MIN_VALUE + 4 -> extraError = "WOULD_BLOCK"
            Integer.MIN_VALUE + 5 -> extraError = "TIMED_OUT"
            Integer.MIN_VALUE + 6 -> extraError = "UNKNOWN_TRANSACTION"
            Integer.MIN_VALUE + 7 -> extraError = "FDS_NOT_ALLOWED"
        }

        return "Error: $whatError ($extraError)"
    }

    /**
     * Null and any type not listed map to UNKNOWN.
     */
    fun getContentTypeFromNewsItemType(type: NewsItem.Type?): PageType {
        return when (type) {
            NewsItem.Type.Entry -> PageType.ARTICLE
            NewsItem.Type.Video -> PageType.VIDEO
            NewsItem.Type.Slideshow -> PageType.SLIDESHOW
            else -> PageType.UNKNOWN
        }
    }

    /**
     * True only when a video player is set and its entry in activePlayers is true.
     */
    fun isVideoPlayerActive() = videoPlayer?.let { activePlayers[it]  ?: false } ?: false

    fun isAudioPlayerActive() = audioPlayer?.let { activePlayers[it]  ?: false } ?: false

    companion object {
        private val DATE_FORMAT_MM_DD_YYYY = "MM-dd-yyyy"
        private val DATE_FORMAT_MM_DD_YYYY_SLASHED = "MM/dd/yyyy"
        private val DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd"
        private val DATE_FORMAT_YYYYMMDD_TIME = "yyyyMMdd HH:mm:ss"
    }
}
