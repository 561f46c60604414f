/*
 * Models a news feed that is stored through SqlModelStore and read from and written to JSON by
 * Jackson. The type and playlist type are kept as raw strings and parsed lazily into enums, with
 * Unknown as the fallback. Story count and cover image are derived state: updateDerivedInfo
 * computes them from a list of items, and copyDerivedInfo carries them over from another instance
 * with the same id. Feeds sort by feedOrder, and getPopulatedFeedUrl turns the stored URL template
 * into a concrete request URL.
 */
package com.brarelia.newsappcommon.model.storables

import android.net.Uri
import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.deserializers.WrappedAdInfoConverter
import com.brarelia.newsappcommon.model.deserializers.WrappedAdInfoSerConverter
import com.brarelia.newsappcommon.model.store.SqlModelStore
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.stumplate

/**
 * When serialized, properties still at their default values are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
open class Feed(@JsonProperty("id") override val id: String, @JsonProperty("type") type: Type? = null) : SqlModelStore.StorableModel, Comparable<Feed> {
    enum class Group(@get:JsonValue val sname: String) {
        Video("VIDEO"),
        TopStorylines("TOP STORYLINES"),
        Decision2016("DECISION-2016")
    }

    enum class Type {
        Section, Playlist, MultifeedParent, MultifeedChild, Unknown
    }

    enum class PlaylistType(@get:JsonValue val sname: String) {
        Sections("SECTIONS"), TopStorylines("TOP STORYLINES"), TopStories("TOP STORIES"), Topic("topic"), Broadcasts("BROADCASTS"), MultifeedChild("MULTIFEEDCHILD"), Featured("FEATURED"), Unknown("Unknown");

        companion object {
            /**
             * Built once on first use, this is a reverse lookup from serialized name to constant.
             * The match is case-sensitive, so "topic" resolves but "TOPIC" does not.
             */
            val mapping: Map<String, PlaylistType> by lazy {
                val map = HashMap<String, PlaylistType>()
                for (type in values()) {
                    map[type.sname] = type
                }
                map
            }
        }
    }

    companion object {
        @JvmStatic
        fun isSecondarySection(id: String) = when (id) {
            "XXXsearch",
            "XXXsaved",
            "XXXhistory" -> true
            else -> false
        }

        /**
         * Maps index names to property getters. The raw type strings are indexed here, not the
         * lazily parsed enums.
         */
        val indices = mapOf(
                "bannerKey" to Feed::bannerKey,
                "priority" to Feed::priority,
                "feedOrder" to Feed::feedOrder,
                "_playlistTypeRaw" to Feed::_playlistTypeRaw,
                "_typeRaw" to Feed::_typeRaw,
                "group" to Feed::group
        )
    }

    /**
     * When no banner key was set, the getter returns adCategory instead.
     */
    val bannerKey: String? = null
        get() = field ?: adCategory
    val adCategory: String? = null
    var analyticsPlaylistId: String? = null
    var related: String? = null

    @JsonDeserialize(converter = WrappedAdInfoConverter::class)
    @JsonSerialize(converter = WrappedAdInfoSerConverter::class)
    val adInfo: AdInfo? = null

    val showAllEntries = false

    val parentTitle: String? = null

    var title: String = ""
        private set

    var imageUrl: String? = null
        private set

    var storyCount = 0

    open var feedOrder = 0

    var feedURLTemplate: String? = null
        private set

    /**
     * Holds the constructor's type as its enum name, for example Playlist becomes "Playlist". A
     * null type is stored as "Unknown".
     */
    @JsonProperty("type")
    @JvmField internal val _typeRaw = type?.toString() ?: "Unknown"

    // Parsed lazily from the raw type string; unrecognised values map to Unknown
    @get:JsonIgnore
    val type: Type by lazy {
        try {
            Type.valueOf(_typeRaw)
        } catch (e: Exception) {
            Type.Unknown
        }
    }

    @JsonProperty("playlistType")
    @JvmField internal val _playlistTypeRaw = ""

    /**
     * Looks up the raw string by sname, so "TOP STORIES" gives TopStories. An empty or
     * unrecognised value gives Unknown.
     */
    @get:JsonIgnore
    val playlistType: PlaylistType by lazy {
        try {
            PlaylistType.mapping[_playlistTypeRaw] ?: PlaylistType.Unknown
        } catch (e: Exception) {
            PlaylistType.Unknown
        }
    }

    val group: String? = null
    val priority: Int = 0

    /**
     * Produces a feed with an empty id and type Unknown.
     */
    constructor() : this("", null)

    @Suppress("LeakingThis")
    constructor(longId: String, typeIn: Type, url: String) : this(longId, typeIn) {
        this.feedURLTemplate = url
    }

    constructor(id: String, title: String, imageUrl: String? = null) : this(id, Type.Section) {
        this.title = title
        this.imageUrl = imageUrl
    }

    /**
     * Copies only storyCount and imageUrl. On an id mismatch it reports a nonfatal error and
     * leaves this feed unchanged.
     */
    fun copyDerivedInfo(feed: Feed) {
        if (feed.id != this@Feed.id) {
            D.I().crashManager.reportNonfatal(IllegalStateException("Only use this to initialize a feed object from an existing one"), "Feed.copyDerivedInfo")
            return
        }

        this.storyCount = feed.storyCount
        this.imageUrl = feed.imageUrl
    }

    /**
     * Fills the template placeholders from the configuration and identity values, then appends the
     * feed id as a query parameter. For id "abc", the result ends with _devicefeed_=abc.
     */
    fun getPopulatedFeedUrl(appConfig: ApplicationConfiguration, appVals: ApplicationVals): String {
        return Uri.parse(feedURLTemplate.toString().stumplate(mapOf(
                appConfig.APP_NAME_ARGUMENT to appVals.appIdentity,
                appConfig.PLATFORM_ARGUMENT to appVals.appPlatformIdentity,
                appConfig.APP_VERSION_ARGUMENT to appConfig.versionName,
                appConfig.AD_SERVER_TIER_ARGUMENT to appConfig.mpsServer,
                appConfig.ASSET_TYPE_ARGUMENT to appVals.videoAssetType
        ))).buildUpon().appendQueryParameter("_devicefeed_", id).build().toString()
    }

    /**
     * An empty list gives a count of 0 and a null image. Otherwise the image is the cover art of
     * the first item with a non-empty URL.
     */
    fun updateDerivedInfo(items: List<NewsItem>) {
        this.storyCount = items.size
        val firstWithArt = items.firstOrNull { !TextUtils.isEmpty(it.coverArtUrl) }
        this.imageUrl = firstWithArt?.coverArtUrl
    }

    /**
     * Sorts in ascending feedOrder. For example, 2 compared with 5 yields -3, so order 2 comes
     * first.
     */
    override fun compareTo(other: Feed): Int = feedOrder - other.feedOrder
    override fun toString(): String {
        // Reading type here forces the lazy parse.
        return "(Feed $id Type: $type Priority: $priority) $title"
    }
}
