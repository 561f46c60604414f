/*
 * NewsItem is a Jackson-bound model of one news node that also implements
 * SqlModelStore.StorableModel. JSON fields fill the raw properties, and getters turn them into
 * usable values: url falls back through actualUrl, _url and id, and raw type strings map to enums.
 * Keys the class does not declare go into anyMap (or into the bag of the nested Properties) and
 * are written back out when the item is serialized, so they survive a round trip. The lazy
 * properties are computed once, on first read, so they hold whatever their source fields contained
 * at that moment.
 */
package com.brarelia.newsappcommon.model.storables

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import java.util.Comparator
import java.util.Date
import kotlin.reflect.KProperty1

/**
 * With NON_DEFAULT, properties that still hold their default value are left out of the output, so
 * a stored item may carry fewer keys than the JSON it came from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
open class NewsItem(@JsonProperty("id") aId: String?) : SqlModelStore.StorableModel {
    /**
     * Jackson uses this no-argument path, so an item whose JSON has no "id" gets a fresh
     * "com.brarelia.noid-<nanoTime>" id each time it is built.
     */
    constructor() : this(null)

    /**
     * The nodeId
     */
    override val id = aId ?: "com.brarelia.noid-${System.nanoTime()}"

    /**
     * Only _url is read from JSON; actualUrl stays null unless a subclass overrides it, and when
     * set it takes priority in url.
     */
    @JsonProperty("url") var _url: String? = null
        private set
    open val actualUrl: String? = null

    /**
     * The instance URL, falling back to the node id
     */
    @get:JsonIgnore val url: String get() = actualUrl ?: _url ?: id

    /**
     * The node title
     */
    val title : String = ""

    /**
     * The node description
     */
    val description : String? = null

    /**
     * The Brand
     */
    val brand: String? = null

    /**
     * Which newsItem source
     */
    var source: Source? = null
        private set

    /**
     * newsItem source name
     */
    @get:JsonIgnore val sourceName: String? get() = source?.sourceName

    /**
     * Newsitem teaseable url
     */
    open val linkOut: String? = null

    open val summary: String? = null
    open val subSection: String? = null
    open val section: String? = null
    open val sectionLabel: String? = null
    open val vertical: String? = null
    open val storyline: String? = null

    data class Bylines(@JsonProperty("name") val name: String?, @JsonProperty("picture") val picture: NewsItem?)

    open val coverArt : NewsItem? = null
    var callToAction: String? = null
        private set
    var externalId: String? = null
        private set
    var byline : String? = null
        private set
    val bylines : List<Bylines> = emptyList()

    /**
     * The getter never reads the backing field; it returns the cover art's url, or else the main
     * art's url. Each of those falls back to its own id, so the result is null only when both art
     * items are absent.
     */
    @JsonIgnore var coverArtUrl: String? = null
        get() = coverArt?.url?: mainArt?.url

    var caption: String? = null
        private set

    open val mainArt : NewsItem? = null

    var cardDescription: String? = null
        private set
    var cardType: String? = null

    /**
     * The content source
     */
    var contentSrc: String? = null

    /**
     * The published date
     */
    var published: Date? = null
        private set

    /**
     * The type -- Entry, Photo, Slideshow, etc
     */
    @JsonProperty("type") open val typeRaw: String = "Unknown"

    /**
     * The lookup is case-sensitive against each svalue, so typeRaw "card" gives Card while "Card"
     * gives Unknown.
     */
    @get:JsonIgnore val type : Type by lazy {
        try {
            Type.mapping[typeRaw] ?: Type.Unknown
        } catch (e: IllegalArgumentException) {
            Type.Unknown
        }
    }

    var broadcastDate: String? = null
        private set
    var videoDuration: String? = null
    var shareUrl: String? = null
        private set
    @JsonProperty("short_url") var shortUrl: String? = null
        private set
    var fileName: String? = null
        private set
    @JsonProperty("videoType") open val videoTypeRaw: String = "Unknown"

    /**
     * Only the exact string "Non Broadcast Live Video" yields Live; any other value, including the
     * default "Unknown", yields Unknown.
     */
    @get:JsonIgnore val videoType: VideoType by lazy {
        try {
            VideoType.mapping[videoTypeRaw] ?: VideoType.Unknown
        } catch (e: IllegalArgumentException) {
            VideoType.Unknown
        }
    }

    /**
     * While no value has been assigned, pushTag reads as the storyline.
     */
    var pushTag: String? = null
        get() = field ?: storyline
        private set

    /**
     * The appindex url
     */
    @JsonIgnore fun getAppIndexUri(context: Context?): Uri {
        val uri = Uri.parse(url)

        val appIndexUrl = "android-app://${context?.packageName}/http/${uri.host + uri.path}"
        return Uri.parse(appIndexUrl)
    }

    //For breaking news
    val breaking_news: Boolean? = false
    /**
     * A JSON null for breaking_news is treated the same as false.
     */
    val isBreaking: Boolean by lazy { breaking_news ?: false }
    @JsonProperty("breaking_news_headline") val breakingNewsHeadline: String = "BREAKING"


    //For general searching purposes
    var searchable: Boolean = false

    var freewheelSection: String? = null
        private set
    var freewheelTarget: String? = null
        private set

    var sentiment: String? = null

    data class Tag(
            @JsonProperty("id") val id: String?,
            @JsonProperty("schema") val schema: String?,
            @JsonProperty("label") val label: String?,
            @JsonProperty("url") val url: String?
    )

    /**
     * The node mps call
     */
    @JsonProperty("mpscall") val mpsCall: Map<String, String> = emptyMap()

    /**
     * Parses freewheelTarget ("key=value&key2=value2") into a map
     */
    @get:JsonIgnore val freewheelTargetingMap: Map<String, String> by lazy {
        /**
         * For example, "a=1&b&c=2=3" gives {a=1, c=2}: a pair without "=" is dropped, text after a
         * second "=" is lost, and a repeated key keeps its last value.
         */
        val map = HashMap<String, String>()
        freewheelTarget?.split("&")?.forEach {
            it.split("=").let { items ->
                if (items.size > 1) map[items[0]] = items[1]
            }
        }
        map
    }

    @JsonProperty("width") private val widthRaw: Int? = 0
    @JsonProperty("height") private val heightRaw: Int? = 0
    /**
     * A JSON null for width or height is reported as 0.
     */
    @get:JsonIgnore val width by lazy { widthRaw ?: 0 }
    @get:JsonIgnore val height by lazy { heightRaw ?: 0 }

    /**
     * svalue is the string used in the JSON "type" field; it does not always match the constant's
     * name (Card is "card", YouTube is "youtubevideos").
     */
    enum class Type(val svalue: String) {
        Entry("Entry"),
        Video("Video"),
        Slideshow("Slideshow"),
        Image("Image"),
        Photo("Photo"),
        Promo("Promo"),
        Card("card"),
        TweetEmbed("tweet-embed2"),
        TwitterTimeline("twitter_timeline"),
        YouTube("youtubevideos"),
        FacebookEmbed("facebook-embedded-post"),
        Unknown("Unknown");

        companion object {
            /**
             * The map is built on first use from every constant, keyed by svalue, so adding a
             * constant adds it to the lookup.
             */
            val mapping by lazy {
                val typeMapping = HashMap<String, Type>()
                Type.values().forEach {
                    typeMapping[it.svalue] = it
                }
                typeMapping
            }
        }
    }

    enum class VideoType(val value: String) {
        Live("Non Broadcast Live Video"),
        Unknown("Unknown");

        companion object {
            val mapping by lazy {
                HashMap<String, VideoType>().apply {
                    VideoType.values().forEach {
                        this[it.value] = it
                    }
                }
            }
        }
    }

    @JsonProperty open val properties: Properties? = null

    class Properties {
        var id: String? = null
            private set
        var label: String? = null
            private set
        var linkType: String? = null
            private set
        var linkUrl: String? = null
            private set
        var post_url: String? = null
            private set
        var teaseUrl: String? = null
            private set
        var tweet_Id: String? = null
            private set
        var tweet_Url: String? = null
            private set
        var twitterCollectionId: String? = null
            private set
        var twitterListName: String? = null
            private set
        var twitterScreenName: String? = null
            private set

        /**
         * Properties keys that are not declared are kept here and written back out through
         * propertyBag.
         */
        private val _propertyBag = HashMap<String, Any?>()

        @get:JsonAnyGetter
        val propertyBag: Map<String, Any?> = _propertyBag

        @JsonAnySetter
        fun setPropertyBag(key: String, value: Any?) = _propertyBag.put(key, value)
    }

    /**
     * Unknown top-level keys are collected here; together with the getter below, this preserves
     * them when the item is serialized again.
     */
    private val _anyMap = HashMap<String, Any?>()

    @get:JsonAnyGetter
    val anyMap: Map<String, Any?> = _anyMap

    @JsonAnySetter
    fun setAnyMap(key: String, value: Any?) = _anyMap.put(key, value)


    class Source {

        @JsonProperty("sourceName") var sourceName : String? = null
            private set
    }

    var captionLinks: CaptionLinks? = null
        private set
    /**
     * Only the srt link is used; the smpte-tt and web-vtt links are ignored here.
     */
    @get:JsonIgnore val captionUrl: String? get() = captionLinks?.srt

    class CaptionLinks {
        @JsonProperty val requiresCaptioning : Boolean? = false
        @JsonProperty("smpte-tt") val smpteTt: String = ""
        @JsonProperty("web-vtt") val webVtt: String = ""
        val srt: String = ""
    }

    companion object {
        /**
         * A comparator to sort newsitems -- returning items without linkOuts first
         */
        @JvmField
        val linkOutSort = Comparator<NewsItem> { a, b ->
            val aNoLinkOut = TextUtils.isEmpty(a.linkOut)
            // For example, if a has no linkOut (true) and b has one (false), false.compareTo(true)
            // is -1, so a sorts first. Items that are equal on this test keep no particular order
            // among themselves.
            val bNoLinkOut = TextUtils.isEmpty(b.linkOut)
            bNoLinkOut.compareTo(aNoLinkOut)
        }

        /**
         * Maps three string keys to reflective accessors for searchable, typeRaw and title; each
         * key matches its property's name.
         */
        val indices: Map<String, KProperty1<NewsItem, *>> = mapOf(
                "searchable" to NewsItem::searchable,
                "typeRaw" to NewsItem::typeRaw,
                "title" to NewsItem::title
        )
    }
}
