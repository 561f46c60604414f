/*
 * Holds the app's remote configuration. A Config is first restored from JSON cached in
 * SharedPreferences; retrieveAppConfig then fetches a fresh copy, persists it, swaps it in and
 * publishes its endpoint templates. Feed, supplemental feed, get-by-URL and asset endpoints are
 * handed out as Observables that take the first value of a BehaviorSubject, so they wait until
 * retrieveAppConfig has published templates and then fill them with app name, platform, version
 * and tier. The debug flag, the test-appconfig preference and useTestAds choose the tier, the ad
 * server and the video preroll data, while the nested classes give defaults for fields the JSON
 * leaves out.
 */
package com.brarelia.newsappcommon.application

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.api.JsonFetcher
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.utils.stumplate

import de.greenrobot.event.EventBus

import java.util.Locale

import javax.net.ssl.SSLPeerUnverifiedException

import rx.Observable
import rx.subjects.BehaviorSubject

class ApplicationConfiguration(
        private val context: Context,
        private val application: NBCApplication,
        private val objectMapper: ObjectMapper,
        private val appPrefs: SharedPreferences,
        private val etagManager: EtagManager,
        private val eventBus: EventBus)
{
    private val TAG = "ApplicationConfiguration"
    /**
     * SharedPreferences key holding the last fetched config as JSON; init reads it and a
     * successful retrieveAppConfig overwrites it.
     */
    private val appConfigPref                      = "appConfig"
    var versionName                                = "1.0"
        private set
    var config: Config
        private set

    /**
     * Indicates whether its a debug build.
     */
    private val isDebugMode: Boolean

    /**
     * Load appconfig from test for development purpose
     */
    var loadTestAppconfig: Boolean
    /**
     * When true, mpsServer returns "dev" and videoPrerollConfigData returns the test block instead
     * of production.
     */
    var useTestAds = false

    // The setting content.service.base points the app at another content service (this machine's stand-in).
    private val APP_CONFIG_URL_TEMPLATE = System.getProperty("content.service.base", "https://deviceservices.example") + "/config/%s-%s/%s/%s"
    /**
     * Placeholder names handed to stumplate; each endpoint getter maps them to its own values.
     */
    val APP_NAME_ARGUMENT             = "appName"
    val PLATFORM_ARGUMENT             = "platform"
    val APP_VERSION_ARGUMENT          = "appVersion"
    private val APP_TIER_ARGUMENT             = "appTier"
    val AD_SERVER_TIER_ARGUMENT       = "adServerTier"
    val ASSET_TYPE_ARGUMENT           = "assetType"
    private val URL_ARGUMENT = "url"

    private val BETA_VALUE = "beta"
    private val PROD_VALUE = "prod"
    private val TEST_VALUE = "test"

    /**
     * Each subject keeps the latest template. The endpoint getters take first() of whichever
     * subject the field holds at call time, so a call made before any publish waits for the next
     * one.
     */
    private var feedConfigTemplateSubject: BehaviorSubject<String>                 = BehaviorSubject.create()
    private var supplementalFeedConfigTemplateSubject: BehaviorSubject<String?>    = BehaviorSubject.create()
    private var getByUrlTemplateSubject: BehaviorSubject<String>                   = BehaviorSubject.create()
    private var assetsTemplateSubject: BehaviorSubject<String>                     = BehaviorSubject.create()
    private var appConfigUpdateSubject: BehaviorSubject<String?>                   = BehaviorSubject.create()

    /**
     * Posted on the event bus only after a newly fetched config has been stored and swapped in,
     * not when the fetch fails or reports no new data.
     */
    public class OnLoadCompleteEvent

    init {
        // With nothing cached, the default "{}" parses to a Config with all its field defaults;
        // the elvis operator covers a null result.
        config = objectMapper.readValue<Config>(
                appPrefs.getString(appConfigPref, "{}"),Config::class.java) ?: Config()

        isDebugMode = D.I().isDebugMode
        versionName = D.I().appVals.versionName

        // The preference is read only when the key resource resolves to a non-empty string; an
        // IllegalStateException while resolving it leaves test loading off.
        loadTestAppconfig = try {
            val prefKey = D.I().resources.getString(R.string.pref_key_load_test_appconfig)
            if (prefKey.isNullOrEmpty()) false else appPrefs.getBoolean(prefKey, false)
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * Runs only when the new index is strictly greater, e.g. 3 to 4 clears ETags and resets the
     * store, while 4 to 4 or 4 to 3 does nothing. Clearing ETags means the next requests are not
     * answered as unchanged against the wiped data.
     */
    private fun checkForDBUpgrade(oldIndex : Int, newIndex: Int) {
        if (newIndex > oldIndex) {
            // Clear ETAGs.
            etagManager.clearEtags()
            // Flush the cache.
            D.I().legacyModelStore.getDangerous().reset()
        }
    }

    /**
     * Build.MODEL is compared to "AFTM" ignoring case; a match takes the NoHLS profile from
     * whichever preroll block videoPrerollConfigData selects.
     */
    val androidPlayerProfile: String
        get() = if ("AFTM".equals(Build.MODEL, true)) {
            videoPrerollConfigData.AndroidPlayerProfileNoHLS
        } else {
            videoPrerollConfigData.AndroidPlayerProfile
        }

    /**
     * Fills the template's four slots in order: app name, platform, tier and version. For example
     * "news", "android" in a debug build gives ".../config/news-android/beta/1.0". The
     * test-appconfig preference outranks the debug flag, so test wins even in debug builds.
     */
    fun getAppConfigEndpoint(appName: String, platformName: String) : String {
        return String.format(
                Locale.US,
                APP_CONFIG_URL_TEMPLATE,
                appName,
                platformName,
                if(loadTestAppconfig) TEST_VALUE else if (isDebugMode) BETA_VALUE else PROD_VALUE,
                versionName)
    }

    /**
     * Picks one of the two store lists by the application's flavor flag and uses its first entry;
     * an empty list gives null, while the default lists hold one entry with an empty url.
     */
    fun getAppstoreUrl(): String? {
        return (
                if (application.isAmazonFlavor)
                    config.kindleApp
                else config.googlePlayApp)
                .firstOrNull()?.url
    }

    /**
     * Unlike getAppConfigEndpoint, the tier here is chosen by the debug flag alone, so it is only
     * beta or prod.
     */
    fun getAssetsEndpoint(appName: String, platformName: String) : Observable<String> {
        return assetsTemplateSubject
                .first()
                .map<String>({template ->
                    template.stumplate(
                            mapOf(
                                    APP_NAME_ARGUMENT to appName,
                                    PLATFORM_ARGUMENT to platformName,
                                    APP_VERSION_ARGUMENT to versionName,
                                    APP_TIER_ARGUMENT to if (isDebugMode) BETA_VALUE else PROD_VALUE
                            )
                    )
                })
    }

    fun getFeedConfigEndpoint(appName: String, platformName: String) : Observable<String> {
        return feedConfigTemplateSubject
                .first()
                .map<String>({ template ->
                    template.stumplate(
                            mapOf(
                                    APP_NAME_ARGUMENT to appName,
                                    PLATFORM_ARGUMENT to platformName,
                                    APP_VERSION_ARGUMENT to versionName,
                                    APP_TIER_ARGUMENT to if (isDebugMode) BETA_VALUE else PROD_VALUE
                            )
                    )
                })
    }

    /**
     * No tier argument is passed here; the ad server tier and asset type come from the caller
     * instead.
     */
    fun getGetByUrlEndpoint(
            appName: String,
            platformName: String,
            adServerTier: String,
            assetType: String,
            urlToLookup: String
    ) : Observable<String> {
        return getByUrlTemplateSubject
                .first()
                .map<String>({ template ->
                    template.stumplate(
                            mapOf(
                                    APP_NAME_ARGUMENT to appName,
                                    PLATFORM_ARGUMENT to platformName,
                                    APP_VERSION_ARGUMENT to versionName,
                                    AD_SERVER_TIER_ARGUMENT to adServerTier,
                                    ASSET_TYPE_ARGUMENT to assetType,
                                    URL_ARGUMENT to urlToLookup
                            )
                    )
                })
    }

    val mpsServer: String
        get() {
            return if (useTestAds) "dev" else "prod"
        }

    /**
     * Emits null when the config has no supplemental feed for the build flavor, since the subject
     * is fed straight from a map lookup.
     */
    val supplementalFeedConfigEndpoint: Observable<String?>
        get() = supplementalFeedConfigTemplateSubject.first()

    val videoPrerollConfigData: Config.AdConfig.VideoPreroll.Data
        get() = if (useTestAds) config.adConfig.videoPreroll.test
                else config.adConfig.videoPreroll.production


    /**
     * Fresh subjects are created on each call, so getters called from here on wait for this
     * fetch's templates rather than reading those of an earlier one.
     */
    fun retrieveAppConfig() {
        feedConfigTemplateSubject                = BehaviorSubject.create()
        supplementalFeedConfigTemplateSubject    = BehaviorSubject.create()
        getByUrlTemplateSubject                  = BehaviorSubject.create()
        assetsTemplateSubject                    = BehaviorSubject.create()
        appConfigUpdateSubject                   = BehaviorSubject.create<String?>()

        // Captured before the fetch because config is replaced in onNext; checkForDBUpgrade needs
        // the old index to compare against.
        val contentLKGIndexAndroid = config.contentLKGIndexAndroid

        D.I().legacyApiManager.loadAppConfig()
                .doOnTerminate({
                    feedConfigTemplateSubject.onNext(config.feedConfigEndpointTemplate)
                    supplementalFeedConfigTemplateSubject.onNext(
                            config.platformSupplementalFeeds[D.I().appVals.buildFlavor])
                    getByUrlTemplateSubject.onNext(config.getByURLEndpointTemplate)
                    assetsTemplateSubject.onNext(config.assetsEndpointTemplate)
                    appConfigUpdateSubject.onNext(null)
                })
                .subscribe({
                    res ->
                    val editor = appPrefs.edit()
                    // Persisted before the swap so the next launch's init starts from this config.
                    editor.putString(appConfigPref, objectMapper.writeValueAsString(res.result))
                    editor.apply()
                    config = res.result
                    // If the contentLKGIndexAndroid value has been increased, then the data stored
                    // in the database is no longer valid, and we must clear it.
                    checkForDBUpgrade(contentLKGIndexAndroid, res.result.contentLKGIndexAndroid)

                    // Called only after the result has been stored, swapped in and checked against
                    // the old index.
                    res.confirmEtag()
                    appConfigUpdateSubject.onNext(null)
                    eventBus.post(OnLoadCompleteEvent())
                }, { t ->
                    if (t is SSLPeerUnverifiedException) {
                        // Posting to the main looper lets the toast be shown whatever thread
                        // delivers the error.
                        Handler(Looper.getMainLooper()).post({
                            Toast.makeText(context, "Error loading data: unable to verify secure connection.", Toast.LENGTH_LONG).show()
                            D.I().crashManager.reportNonfatal(t, "retrieveAppConfig")
                        })
                    } else if (t is JsonFetcher.NoNewDataException) {
                        // An unchanged config is only logged, not reported; the held config stays
                        // and its templates are still published.
                        NBCLog.i(TAG, "No change to appconfig")
                    } else {
                        D.I().crashManager.reportNonfatal(t, "retrieveAppConfig")
                    }
                })
    }


    class Config : BaseConfig() {
        /**
         * Raising this index in the fetched JSON makes retrieveAppConfig clear ETags and reset the
         * model store.
         */
        var contentLKGIndexAndroid = 0
            private set

        val feedConfigEndpointTemplate: String = ""

        val getByURLEndpointTemplate: String = ""

        val assetsEndpointTemplate = ""

        val aboutAppURL: String = ""
        val termsOfServiceURL: String = ""
        val adChoicesURL = "https://privacy.example/privacy/cookies#accordionheader2"
        val privacyURL: String = ""
        val caNoticeURL: String = ""
        val doNotSellURL: String = ""

        val excludeAsExternalLinkList = arrayOf<String>()
        val validStoryHosts = arrayOf("www.news.example", "news.example", "newsshort.example", "www.morning.example", "morning.example")
        val nonStoryPathPatterns = arrayOf("/news/api/channels/.*", ".*\\..+", "/widget/.*")
        val nonStoryQueryTerms = arrayOf("notadreamystory", "brarelia.json")
        val feedUpdateIntervalInSeconds : Int = 300
        val shows : List<ShowData> = listOf()
        val heroCellBroadcastLabel: String = ""
        val heroCellBroadcastLabelTablet: String = ""
        val headerAssetURLs: Map<String, String> = mapOf()

        val externalWebSearchUrl: String = ""
        val appReferrerParamKey: String = ""
        val appReferrerParamValues = mapOf<String, String>()
        val appIndexingEnabled = true

        val googlePlayApp: List<AppStoreData> = listOf(AppStoreData(""))
        val kindleApp: List<AppStoreData> = listOf(AppStoreData(""))

        val adConfig = AdConfig()

        val featureConfigAndroid = FeatureConfig()

        val comScore: Map<String, Map<String, String>> = mapOf()

        val platformSupplementalFeeds: Map<String, String> = mapOf()
        val showplateAssetURLs: Map<String, String> = mapOf()

        val liveAudioPromo = LiveAudioPromo()
        val liveAudioStream = LiveAudioStream()

        val alexaVideoSkillId = ""

        class AdConfig : AdInfo() {
            val sectionInline = SectionInline()
            val videoPreroll = VideoPreroll()

            class SectionInline {
                var enabled : Boolean = true
                // Filled by the JSON any-setter with every property of the sectionInline object
                // that has no matching field, keyed by property name.
                private val _sizeMaps = HashMap<String, Map<Int, String>>()

                // Ad location maps collected from the otherwise unmapped JSON properties.
                @get:JsonAnyGetter
                val sizeMaps : Map<String, Map<Int, String>> = _sizeMaps

                // Each unmapped property must hold an object whose keys parse as Int; later
                // entries with the same key replace earlier ones.
                @JsonAnySetter fun setSizeMap(key : String, value : Map<Int, String>) = _sizeMaps.put(key, value)
            }

            class VideoPreroll {
                val enabled : Boolean = true
                val skipOneAdEachDay : Boolean = true

                val production = Data()
                val test = Data()

                class Data {
                    val serverUrl : String = ""
                    val networkID : Int = 0
                    val videoAssetNetworkID : Int = 0
                    val siteSectionNetworkID : Int = 0
                    val siteSectionCustomID : String = ""
                    // Explicit names keep the capitalised JSON keys bound to these properties.
                    @JsonProperty("AndroidPlayerProfile")
                    val AndroidPlayerProfile : String = ""
                    @JsonProperty("AndroidPlayerProfileNoHLS")
                    val AndroidPlayerProfileNoHLS : String = ""
                    val assetFallbackID : Int = 0
                    val siteSectionFallbackID : Int = 0
                }
            }

            /**
             * Looks up the map whose key equals the ad_locations_key resource; a disabled section
             * or a missing key both yield an empty map.
             */
            fun getAdLocations(context: Context) : Map<Int, String> {
                if (sectionInline.enabled)
                    return sectionInline.sizeMaps[ context.resources.getString(R.string.ad_locations_key)] ?: mapOf()
                return mapOf()
            }
        }

        class FeatureConfig {
            /**
             * The JSON names differ from the property names, so "livevideomarquee" fills
             * liveTicker and "resultsmarquee" fills webMarquee.
             */
            @JsonProperty("livevideomarquee")
            val liveTicker = LiveTicker()

            @JsonProperty("resultsmarquee")
            val webMarquee = WebMarquee()

            val refreshFeedPush = RefreshFeedPush()
        }

        /**
         * enabled has a private setter and defaults to false, so a feature stays off unless
         * deserialization sets it.
         */
        open class FeatureSpec {
            var enabled = false
                private set
        }

        class LiveTicker(
                val feedId : String  = "livevideo",
                val showLiveButton : Boolean = true
        ) : FeatureSpec()

        class WebMarquee(
                val widgetUrl  : String = ""
        ) : FeatureSpec()

        class RefreshFeedPush(
                val pushTag : String? = null
        ) : FeatureSpec()

        data class AppStoreData(
                @JsonProperty("url")
                val url: String
        )

        data class ShowData(
                @JsonProperty("feedId")
                val feedId: String,
                @JsonProperty("showPlateURL")
                val showPlateURL: String
        )

        /**
         * A host matches when it equals an allowed host or ends with a dot plus it. For example
         * "m.news.example" matches through ".news.example", while "othernews.example" does not,
         * because the dot is required. A URI with no host gives false.
         */
        fun isUriFromValidStoryHost(uri: Uri): Boolean {
            val host = uri.host
            return host?.let {
                validStoryHosts.any({
                    validHost -> return@any it == validHost || it.endsWith(".".plus(validHost))
                })
            } ?: false
        }

        /**
         * Parses with Uri.parse, so a string with no host part is rejected like a hostless Uri.
         */
        fun isUrlFromValidStoryHost(url : String): Boolean {
            return isUriFromValidStoryHost(Uri.parse(url))
        }

        class LiveAudioPromo(
                val enabled : Boolean = false,
                val position : Int = 0,
                val bgImage : String = "",
                val label : String = "",
                val title : String = ""
        )

        class LiveAudioStream {
            val enabled                = false
            val streamUrl              = ""
            val title                  = ""
            val description            = ""
            val fullScreenImage        = ""
            val controllerImage        = ""
            val tuneinImage            = ""
        }
    }
}
