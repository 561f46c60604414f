/*
 * Acts as the app's service locator. The module is built from the application and exposes its
 * shared services as properties, most of them lazy, so each is built on first read from other
 * properties of the same module. Subclasses must supply appVals and captionStyler, and can
 * override the open properties (castManager, oneTrustManager, crashManager and others) to swap
 * implementations. Feed data goes from the two OkHttp clients and the etag manager through
 * jsonFetcher and legacyApiManager into the SQL-backed model stores. The single objectMapper does
 * the JSON work all along this path. Only debugHelper is built during construction, so eventBus is
 * always created with the module.
 */
package com.brarelia.newsappcommon.injection

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.support.v4.media.session.MediaSessionCompat

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.databind.BeanDescription
import com.fasterxml.jackson.databind.DeserializationConfig
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier
import com.fasterxml.jackson.databind.module.SimpleModule
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.adsupport.AdIdHelper
import com.brarelia.newsappcommon.analyticssupport.AdobeAnalyticsComponent
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.ComscoreComponent
import com.brarelia.newsappcommon.analyticssupport.DeepalyticsComponent
import com.brarelia.newsappcommon.analyticssupport.EventTrackerUtil
import com.brarelia.newsappcommon.analyticssupport.GoogleAnalyticsComponent
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.application.EmptyFabricManager
import com.brarelia.newsappcommon.application.FabricManager
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.EmptyCrashManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.instrumentation.Statistics
import com.brarelia.newsappcommon.model.api.JsonFetcher
import com.brarelia.newsappcommon.model.api.LegacyApiManager
import com.brarelia.newsappcommon.model.deserializers.EntryDeserializer
import com.brarelia.newsappcommon.model.deserializers.WebDateDeserializer
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.store.NBCSQLiteOpenHelper
import com.brarelia.newsappcommon.model.store.SqlModelStore
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.model.sync.FeedsServiceWakeupAlarm
import com.brarelia.newsappcommon.model.sync.UpdateManager
import com.brarelia.newsappcommon.model.template.TemplateExpander
import com.brarelia.newsappcommon.model.template.TemplateHelpers
import com.brarelia.newsappcommon.network.ConnectivityHelper
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.network.NBCEtagStore
import com.brarelia.newsappcommon.network.OkHttpInterceptorProvider
import com.brarelia.newsappcommon.privacy.OneTrustManager
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappcommon.search.AppIndexer
import com.brarelia.newsappcommon.sql.MigrationUtils
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.utils.UserIdUtils
import com.brarelia.newsappcommon.video.captions.CaptionStyler

import de.greenrobot.event.CountingBus
import de.greenrobot.event.EventBus

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdManager

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * This module provides all of the top level services that are
 * provided by the application.
 *
 * It is expected that you need some services to initialize at the same
 * time that your application is starting up. The way that the getters provide
 * data instead of initialized fields is designed to make sure that things
 * create only when requested so that you can here and not really care about what
 * resources are actually being initialized in the background.
 */
@Suppress("PropertyName", "PrivatePropertyName")
abstract class AppModule(val application: NBCApplication) {

    /**********************************************************
     * App Dependencies that are designed to be overridden.
     *********************************************************/
    abstract val appVals: ApplicationVals


    /**
     * Provides you the captions style object you will use
     * in your application.
     */
    abstract val captionStyler: CaptionStyler

    /**
     * Built once, on first read, from the shared AdManager instance for this application. The type
     * is nullable so an override can return null to turn ads off.
     */
    open val adManager: IAdManager? by lazy {
        AdManager.getInstance(application)
    }


    /**
     * A getter, not a stored value: without an override every read returns null, so callers must
     * handle having no cast support.
     */
    open val castManager: CastManager?
        get() = null

    /**********************************************************
     * All of these are lazy initialized so that they only initialize when
     * they are actually needed.
     */
    val eventBus: EventBus by lazy {
        // With both no-subscriber options off, an event posted while nothing listens is dropped
        // quietly. It is neither logged nor posted again as a no-subscriber event.
        CountingBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build()
    }

    /**
     * Reading this also resolves context and crashManager, so an overridden crashManager is the
     * one the database helper reports to.
     */
    protected val dBHelper: SQLiteOpenHelper by lazy { NBCSQLiteOpenHelper(context, crashManager) }

    protected open val sqliteDatabase: SQLiteDatabase by lazy {
        // The first read opens the database, creating or upgrading it as needed, so that first
        // read does disk work on whatever thread makes it.
        dBHelper.writableDatabase
    }

    open val objectMapper : ObjectMapper by lazy {
        ObjectMapper()
                .apply {
                    // Date fields are parsed by WebDateDeserializer. The modifier below is
                    // consulted for every bean type Jackson builds a deserializer for.
                    registerModule(SimpleModule("MyModule", Version(1, 0, 0, null, null, null))
                            .addDeserializer(Date::class.java, WebDateDeserializer())
                            .setDeserializerModifier(object : BeanDeserializerModifier() {
                                override fun modifyDeserializer(config: DeserializationConfig?, beanDescription: BeanDescription?, deserializer: JsonDeserializer<*>?): JsonDeserializer<*> {
                                    // Only the exact class NewsItemResponse.Entry with a non-null
                                    // default deserializer is wrapped in EntryDeserializer, which
                                    // receives that default to delegate to. Every other type,
                                    // including subclasses of Entry, goes to the base modifier.
                                    return if (beanDescription?.beanClass == NewsItemResponse.Entry::class.java && deserializer != null) {
                                        EntryDeserializer(deserializer)
                                    } else super.modifyDeserializer(config, beanDescription, deserializer)

                                }
                            })
                    )
                    // Lets the parser accept comments inside JSON input instead of failing on
                    // them.
                    configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_COMMENTS, true)
                    // Reading is tolerant: an unknown enum constant becomes null, and an unknown
                    // property is ignored rather than failing the whole parse.
                    configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
                    configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    // On write, null fields and empty arrays are left out. Reading such JSON back
                    // leaves those fields at the defaults of the target class.
                    setSerializationInclusion(JsonInclude.Include.NON_NULL)
                    configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false)
                }
    }

    /**
     * The store and the network layer share this objectMapper, so the stored JSON follows the same
     * rules as parsed feeds.
     */
    open val sqlModelStore: SqlModelStore by lazy {
        SqlModelStore(sqliteDatabase, objectMapper)
    }

    open val legacyModelStore: LegacyModelStore by lazy {
        // A wrapper over sqlModelStore, so both read and write the same database.
        LegacyModelStore(sqlModelStore)
    }

    /**
     * Mode 0 is private to the app. The file name is the shared PREFS_FILE_NAME constant, and the
     * whole module reads this one instance.
     */
    open val sharedPreferences: SharedPreferences by lazy { application.getSharedPreferences(AppModule.PREFS_FILE_NAME, 0) }

    val context : Context by lazy {
        application.applicationContext
    }

    /**
     * Helper check to see if the app is debuggable.
     */
    val isDebugMode: Boolean by lazy {
        // Reads FLAG_DEBUGGABLE from this package's own ApplicationInfo. For example, if flags has
        // that bit set the AND is non-zero and the result is true. The value is computed once and
        // then cached.
        try {
            with(context) {
                val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package lookup fails, a warning is logged and the app is treated as not
            // debuggable.
            NBCLog.w("DEBUG", "", e)
            false
        }
    }

    /**********************************************************
     * logs /analytics
     ************************************************************/

    /**
     * Analytics Manager that you can use to save events for tracking and user analytics
     */
    open val eventTracker : AnalyticsEventTracker by lazy {
        // A single EventTrackerUtil is shared by the tracker and by all four analytics components
        // it receives.
        val eventTrackerUtil = EventTrackerUtil(appVals)

        AnalyticsEventTracker(application, appVals, eventBus, eventTrackerUtil,
            ComscoreComponent(application, appVals, eventBus, appConfig, eventTrackerUtil).apply {
                // Skipped when no oneTrustManager is supplied. Otherwise a coroutine on
                // GlobalScope waits for the deferred manager, so building the tracker never blocks
                // on it.
                oneTrustManager?.also { oneTrustManager ->
                    GlobalScope.launch {
                        val manager = oneTrustManager.await()
                        // A null manager or a null ccpaString leaves Comscore consent untouched.
                        val consentString = manager?.ccpaString
                        if (consentString != null) {
                            updateUserConsent(consentString)
                            // The current string is applied first, then updateUserConsent of this
                            // same component is registered for later changes.
                            consentString.registerUpdateListener(this@apply::updateUserConsent)
                        }
                    }
                }
            },
            AdobeAnalyticsComponent(application, appVals, eventTrackerUtil, eventBus, sharedPreferences),
            GoogleAnalyticsComponent(application.getString(R.string.google_analytics_id), application, sharedPreferences, eventBus, eventTrackerUtil),
            DeepalyticsComponent(objectMapper, standardHttpClient, eventTrackerUtil, sharedPreferences)
        )
    }

    /**
     * Not lazy: this is built while the module is constructed. eventBus is declared above this
     * line, so its lazy delegate already exists when it is read here.
     */
    val debugHelper: DebugHelper = DebugHelper(eventBus)

    /**********************************************************
     * Helper Classes
     ************************************************************/

    open val appIndexer: AppIndexer by lazy {
        AppIndexer(application)
    }

    /**
     * A utility for getting a user id. Its okay if there isn't one, its just a helper
     */
    val userIdUtils: UserIdUtils by lazy {
        UserIdUtils(sharedPreferences)
    }

    /**
     * The application configuration
     */
    open val appConfig: ApplicationConfiguration by lazy {
        // Reading appConfig builds etagManager and its store too.
        ApplicationConfiguration(context, application, objectMapper, sharedPreferences, etagManager, eventBus)
    }

    /**********************************************************
     * Networking / APIs
     ************************************************************/
    private val MAX_ETAGS_STORED = 500
    /**
     * The store is capped by MAX_ETAGS_STORED, 500 entries.
     */
    open val etagStore: EtagManager.EtagStore by lazy { NBCEtagStore(context, MAX_ETAGS_STORED) }
    open val etagManager: EtagManager by lazy { EtagManager(etagStore) }
    /**
     * Used by jsonFetcher and templateHelpers. It uses 10-second connect and read timeouts and
     * retries on connection failure. It differs from standardHttpClient only in its interceptor
     * list.
     */
    open val managedEtagsHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true).apply {
                    // Each client uses a new OkHttpInterceptorProvider, and interceptors run in
                    // the order this list returns them.
                    for (interceptor in OkHttpInterceptorProvider().etagManagedClientInterceptors) {
                        addInterceptor(interceptor)
                    }
                }
                .build()
    }
    /**
     * Used by DeepalyticsComponent and connectivityHelper, with the same timeouts and retry
     * setting as the managed client but the provider's standard interceptors.
     */
    open val standardHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true).apply {
                    for (interceptor in OkHttpInterceptorProvider().standardClientInterceptors) {
                        addInterceptor(interceptor)
                    }
                }
                .build()
    }

    /**
     * A utility class that handles getting you your ad id
     */
    val adIdHelper: AdIdHelper by lazy {
        AdIdHelper(application)
    }

    /**
     * Defaults to null, so eventTracker does no consent wiring unless a subclass supplies a
     * deferred manager.
     */
    open val oneTrustManager: Deferred<OneTrustManager?>? = null

    open val resources: Resources by lazy {
        application.resources
    }

    open val legacyApiManager: LegacyApiManager by lazy {
        // This chain reads appConfig, legacyModelStore and jsonFetcher, so first use pulls in the
        // database, the HTTP client and the etag store.
        LegacyApiManager(appVals, appConfig, objectMapper, legacyModelStore, jsonFetcher)
    }

    open val jsonFetcher: JsonFetcher by lazy {
        // Passing eventTracker means the first fetch also builds the full analytics stack,
        // including standardHttpClient for Deepalytics.
        JsonFetcher(managedEtagsHttpClient, etagManager, objectMapper, eventTracker)
    }

    open val updateManager : UpdateManager by lazy {
        // Shares legacyApiManager and legacyModelStore with the rest of the module, so updates
        // land in the same store that readers use.
        UpdateManager(legacyApiManager, legacyModelStore, appVals, appConfig, eventBus)
    }


    /**
     * This class handles getting all of the old template information added
     */
    open val templateHelpers : TemplateHelpers by lazy {
        // Uses the etag-managed client and etagManager, so template requests share the etag cache
        // with feed requests.
        TemplateHelpers(application, managedEtagsHttpClient, etagManager, appVals, appConfig, sharedPreferences, resources, eventTracker)
    }

    open val connectivityHelper: ConnectivityHelper by lazy {
        // Checks connectivity over standardHttpClient, so it does not use the etag interceptors.
        ConnectivityHelper(standardHttpClient)
    }

    /**
     * Utils class for handling migrations of data
     * between major releases. This is optional, but if you have major changes and you want to
     * do something about them, here you go.
     */
    open val migrationUtils: MigrationUtils by lazy {
        // Works on sqlModelStore, so reading it opens the database.
        MigrationUtils(sqlModelStore)
    }

    open val fabricManager: FabricManager by lazy {
        // No-op default, used unless a subclass overrides it.
        EmptyFabricManager()
    }

    /**
     * No-op default. dBHelper is also built with this value, so an override changes where database
     * errors are reported.
     */
    open val crashManager: CrashManager by lazy {
        EmptyCrashManager()
    }

    open val templateExpander: TemplateExpander by lazy {
        // Shares templateHelpers and objectMapper with the rest of the module.
        TemplateExpander(templateHelpers, objectMapper)
    }

    open val statistics: Statistics by lazy { Statistics() }


    private val mediaSession: MediaSessionCompat by lazy { MediaSessionCompat(application, "News Video") }


    open val pushTagManager: PushTagManager by lazy {
        PushTagManager()
    }

    open val feedServiceAlarm : FeedsServiceWakeupAlarm by lazy {
        // Reads appConfig and appVals, so the alarm's setup depends on the configuration having
        // loaded.
        FeedsServiceWakeupAlarm(application, appConfig, appVals)
    }

    /**
     * Kept in the companion so AppModule.PREFS_FILE_NAME can be read without a module instance.
     */
    companion object {
        // Note: As any file that writes to shared preferences, if you modify this string 
        // realize that you may need to handle migrations
        const val PREFS_FILE_NAME = "AppConfig"
    }
}
