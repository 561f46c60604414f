/*
 * Supplies the Today app's own values to the shared mobile module: identity and analytics names,
 * push and measurement mappings, the news database name and the installed version, through the
 * inner TodayAppVals, plus a consent manager and build-type values. The consent manager starts as
 * soon as the module is constructed, while appVals and buildTypeVals are built on their first
 * read. The installed version is read from the package manager once and shared by getVersionName
 * and the Nielsen appversion entry, so both always report the same string.
 */
package com.brarelia.today.injection

import android.content.pm.PackageManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.privacy.OneTrustManager
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappui.application.NBCMobileApplication
import com.brarelia.newsappui.injection.MobileAppModule
import com.brarelia.newsappui.utils.MobileBuildTypeVals
import kotlinx.coroutines.Deferred

/**
 * The Today app's module; the application registers this one instance in all three D holders.
 */
class TodayAppModule(mobileApplication: NBCMobileApplication) : MobileAppModule(mobileApplication) {

    /**
     * Built on first read, after the application has its context.
     */
    override val appVals: ApplicationVals by lazy { TodayAppVals() }

    /**
     * Starts the consent manager with the module, as AppModule asks of the app's module.
     */
    override val oneTrustManager: Deferred<OneTrustManager?>? =
        OneTrustManager.initializeAsync(mobileApplication, "cdn.cookielaw.org", "today-onetrust-app-id", "en")

    /**
     * Built once on first read; every later read returns the same anonymous object.
     */
    override val buildTypeVals: MobileBuildTypeVals by lazy {
        object : MobileBuildTypeVals {
            // No YouTube key in this build: YouTube thumbnails stay off.
            override fun getYouTubeKey(): String? = null
        }
    }

    /**
     * Inner, so its members can read the enclosing module's mobileApplication for the package name
     * and package manager.
     */
    private inner class TodayAppVals : ApplicationVals {

        /**
         * From the installed package; "1.0" (ApplicationConfiguration's default) when it has none.
         */
        private val installedVersionName: String by lazy {
            // The elvis applies to the whole try expression, so a NameNotFoundException (which
            // yields null) and an installed package whose versionName is null both end in "1.0".
            try {
                mobileApplication.packageManager.getPackageInfo(mobileApplication.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // Logged as a warning and swallowed, so a failed lookup never stops the values
                // from being built.
                NBCLog.w("DEBUG", "", e)
                null
            } ?: "1.0"
        }

        override fun getAppIdentity() = "today"

        override fun getAppPlatformIdentity() = "android"

        override fun getBuildFlavor() = "google"

        /**
         * Follows the installed package id, so a package "a.b" gets the authority "a.b.search" and
         * each install keeps its own.
         */
        override fun getSearchProviderAuthority() = mobileApplication.packageName + ".search"

        override fun getFeedsServiceClass(): Class<*> = FeedsService::class.java

        /**
         * A read-only map from mapOf, unlike the mutable map getNielsenMappings returns for its
         * caller to add to.
         */
        override fun getDefaultUAMappings(): Map<String, String> = mapOf(
                "kUrbanAirshipKey" to "today-ua-key",
                "kUrbanAirshipSecret" to "today-ua-secret",
                "kUrbanAirshipKeyDev" to "today-ua-key-dev",
                "kUrbanAirshipSecretDev" to "today-ua-secret-dev",
                "kUrbanAirshipGCM sender id" to "000000000000",
                "com.urbanairship.interactive_type" to "today_news_buttons",
                "buttonId.settings" to "settings",
                "buttonId.share" to "share",
                "firstRunSubscriptionTag" to "breaking_news")

        override fun getDefaultTopPriorityFeedId() = "cover"

        override fun getAnalyticsAppName() = "Today"

        /**
         * hh is the 12-hour clock, so the trailing a (AM/PM marker) is what tells morning from
         * evening in these timestamps.
         */
        override fun getAnalyticsDateFormat() = "MM/dd/yyyy hh:mm a"

        override fun getAnalyticsPageAppName() = "today"

        /**
         * A new map on each call: AnalyticsEventTracker adds its debug flag to the map it gets.
         */
        override fun getNielsenMappings(): MutableMap<String, String> = hashMapOf(
                "appid" to "TODAY-NIELSEN-APP-ID",
                "appname" to "Today",
                "appversion" to installedVersionName,
                "sfcode" to "dcr")

        override fun getNielsenChannelName() = "Today App"

        override fun getComscorePlatformName() = "android"

        override fun getComscoreC2() = "0000000"

        override fun getComscoreEntityName() = "Today"

        override fun getAnalyticsPlatform() = "android"

        override fun getAnalyticsPagePlatform() = "android"

        override fun getDeepalyticsAppName() = "today"

        override fun getComscoreAppName() = "Today"

        override fun getNewsItemsDatabaseName() = "TodayNewsItems.db"

        override fun getPlatform() = ApplicationVals.Platform.MOBILE

        override fun getFullappname() = "Today for Android"

        /**
         * The same lazily read value that getNielsenMappings puts under appversion.
         */
        override fun getVersionName() = installedVersionName

        override fun getVideoAssetType() = "mp4"

        override fun usesUrbanAirshipPush() = true
    }
}
