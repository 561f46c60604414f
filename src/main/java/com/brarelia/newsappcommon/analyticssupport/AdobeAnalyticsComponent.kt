/*
 * Sets up the Adobe Mobile SDK and sends actions and page states to it, each with shared context
 * data added. At construction it registers the Play ad id loader and fetches the marketing cloud
 * id in the background. It also fixes the app, version, platform and language values once. Each
 * track call builds the time fields fresh in Eastern time and merges them into the caller's map,
 * which it changes in place. The "Miso" variants add id, preference and push status fields.
 * trackMisoPage stores a copy of the page's data in util, and later trackMisoAction calls reuse
 * that copy.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.content.pm.PackageManager

import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.adobe.mobile.Visitor
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.observable
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.urbanairship.UAirship

import de.greenrobot.event.EventBus

import rx.schedulers.Schedulers

class AdobeAnalyticsComponent
constructor(private val application: Application,
            private val appVals: ApplicationVals,
            private val util: EventTrackerUtil,
            private val eventBus: EventBus,
            private val prefs: SharedPreferences) {

    // Empty until the async fetch below finishes, so Miso events sent before that carry an empty
    // OMNITURE_ID.
    var marketingCloudId = ""
    private val persistentContextData: Map<AdobeContextData, String>

    init {
        Config.setDebugLogging(D.I().isDebugMode)
        Config.setContext(application)
        // The SDK calls this lambda when it needs the ad id, so the blocking Play lookup runs on
        // the SDK's thread rather than here.
        Config.submitAdvertisingIdentifierTask { D.I().adIdHelper.loadPlayDeviceAdvertisingId() }
        observable { Visitor.getMarketingCloudId() }
                .observeOn(Schedulers.io())
                .subscribe(ReportErrorObserver("AdobeAnalyticsComponent:init", { visitorId ->
                    marketingCloudId = visitorId
                    NBCLog.i("Analytics", "Retrieved Adobe id $marketingCloudId")
                }))

        val packageManager = application.packageManager
        val packageInfo = try {
            packageManager.getPackageInfo(application.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
            // With no package info, APP_VERSION becomes the literal "null.null".
            null
        }

        // Values that don't change immediately as the app runs, can be set once as global context variables
        persistentContextData = mapOf(
                AdobeContextData.APP to appVals.analyticsAppName,
                AdobeContextData.APP_VERSION to "${packageInfo?.versionName}.${packageInfo?.versionCode}",
                AdobeContextData.PLATFORM to appVals.analyticsPlatform,
                AdobeContextData.NETWORK to appVals.analyticsAppName,
                AdobeContextData.LANGUAGE to "${application.resources.configuration.locale ?: "en_US"}"
        )

        NBCLog.i("Analytics", "Adobe init")
    }

    // Time fields are worked out on every call, so each event gets the current time. At 14:37
    // Eastern, MINUTE is "14:37" and HOUR is "14:00".
    private fun getCommonContextData(): HashMap<String, Any>  {
        return util.convertContextDataMapping(hashMapOf<AdobeContextData, String>().apply {
            putAll(persistentContextData)
            put(AdobeContextData.MINUTE, util.getCurrentEasternTime("HH:mm"))
            put(AdobeContextData.HOUR, "${util.getCurrentEasternTime("HH")}:00")
            put(AdobeContextData.DAY, util.getCurrentEasternTime("EEEE"))
            put(AdobeContextData.DATE, util.getCurrentEasternTime(appVals.analyticsDateFormat))
        })
    }

    private fun getCommonMisoContextData(): HashMap<String, Any> {
        return util.convertContextDataMapping(hashMapOf<AdobeContextData, String>().apply {
            put(AdobeContextData.OMNITURE_ID, marketingCloudId)
            // An unset preference counts as true, so it reports "enabled".
            put(AdobeContextData.VIDEO_PREVIEWS, if (prefs.getBoolean(application.getString(R.string.pref_key_video_preview), true)) "enabled" else "disabled")

            // The push status key is added only once Urban Airship has taken off; before that the
            // key is missing, not "disabled".
            if (UAirship.isFlying())
                put(AdobeContextData.NOTIFICATION_STATUS, if (UAirship.shared().pushManager.userNotificationsEnabled) "enabled" else "disabled")
        })
    }

    fun pause() {
        Config.pauseCollectingLifecycleData()
        eventBus.post(DebugHelper.MessageEvent("Adobe pause"))
        NBCLog.i("Analytics", "Adobe pause")
    }

    fun resume(activity: Activity) {
        Config.collectLifecycleData(activity)
        eventBus.post(DebugHelper.MessageEvent("Adobe resume ${activity.javaClass.simpleName}"))
        NBCLog.i("Analytics", "Adobe resume")
    }

    fun trackAction(action: AnalyticsAction, contextData: HashMap<String, Any>) {
        // Common values are added after the caller's, so a key present in both takes the common
        // value.
        contextData.putAll(getCommonContextData())
        val actionStr = action.value

        try {
            Analytics.trackAction(actionStr, contextData)
            eventBus.post(DebugHelper.MessageEvent("Adobe trackAction - $actionStr"))
            NBCLog.i("Analytics", "Adobe trackAction $actionStr")
        } catch (e: Exception) {
            // Failures are logged at info level and dropped, so a tracking error never reaches the
            // caller.
            NBCLog.i("Analytics", "Adobe failed trackAction $actionStr", e)
        }
    }

    fun trackMisoAction(action: AnalyticsAction, contextData: HashMap<String, Any>) {
        contextData.putAll(getCommonMisoContextData())
        // Merge order: Miso fields first, then the last page's stored data, then trackAction adds
        // common data. Each later source overwrites the earlier ones on matching keys.
        contextData.putAll(util.currentPageContextData)
        trackAction(action, contextData)
    }

    fun trackMisoPage(pageName: String?, contextData: HashMap<String, Any>) {
        // A copy is stored because contextData is changed below. Storing it directly would leak
        // Miso and common fields into later actions' page data.
        util.currentPageContextData = hashMapOf<String, Any>().apply { putAll(contextData) }
        contextData.putAll(getCommonMisoContextData())
        trackPage(pageName, contextData)
    }

    fun trackPage(pageName: String?, contextData: HashMap<String, Any>) {
        contextData.putAll(getCommonContextData())
        try {
            Analytics.trackState(pageName, contextData)
            eventBus.post(DebugHelper.MessageEvent("Adobe trackPage - $pageName"))
            NBCLog.i("Analytics", "Adobe trackPage $pageName")
        } catch (e: Exception) {
            NBCLog.i("Analytics", "Adobe failed trackPage $pageName", e)
        }
    }
}
