/*
 * Wraps a Google Analytics tracker for screen views and event hits. Construction creates the
 * tracker, sets a 60-second local dispatch period and posts a debug message to the event bus.
 * start and stop report activity lifecycle to the library, and stop also flushes queued hits. Each
 * event's value is 1 the first time its category and action pair is tracked and 0 after that, a
 * flag kept in SharedPreferences across launches. Every send runs inside safely, so exceptions are
 * passed on as nonfatal reports and never reach the caller.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.DebugHelper
import de.greenrobot.event.EventBus

class GoogleAnalyticsComponent(gaID: String,
                               private val application: Application,
                               private val prefs: SharedPreferences,
                               private val eventBus: EventBus,
                               private val util: EventTrackerUtil
) {
    private val googleAnalytics: GoogleAnalytics = GoogleAnalytics.getInstance(application)
    private var gatracker: Tracker

    init {
        gatracker = googleAnalytics.newTracker(gaID)
        googleAnalytics.setLocalDispatchPeriod(60)
        eventBus.post(DebugHelper.MessageEvent("GAInit - " + gaID))
        NBCLog.i("Analytics", "GA init " + gaID)
    }

    /**
     * Key is category and action concatenated; the first call writes true and returns 1, and every
     * later call, even after a restart, returns 0.
     */
    private fun getEventValue(category: String, action: String): Long
    {
        if (prefs.contains(category + action)) {
            return 0
        } else {
            val editor = prefs.edit()
            editor.putBoolean(category + action, true)
            editor.apply()
            return 1
        }
    }

    fun start(activity: Activity) {
        safely("start") {
            googleAnalytics.reportActivityStart(activity)
            eventBus.post(DebugHelper.MessageEvent("GA start " + activity.javaClass.simpleName))
            NBCLog.i("Analytics", "GA start " + activity.javaClass.simpleName)
        }
    }

    fun stop(activity: Activity) {
        safely("stop") {
            googleAnalytics.reportActivityStop(activity)
            // Flushes queued hits at stop instead of waiting for the next 60-second dispatch.
            googleAnalytics.dispatchLocalHits()
            eventBus.post(DebugHelper.MessageEvent("GA stop " + activity.javaClass.simpleName))
            NBCLog.i("Analytics", "GA stop " + activity.javaClass.simpleName)
        }
    }

    @JvmOverloads
    fun trackEvent(category: EventCategory, action: AnalyticsAction, label: String? = null) {
        trackEvent(category, action.value, label)
    }

    @JvmOverloads
    fun trackEvent(category: EventCategory, action: String, label: String?=null) {
        val cat = category.value
        // Computed outside the guarded block, so the first-seen flag is stored even when sending
        // then fails.
        val eventValue = getEventValue(cat, action)
        safely("trackEvent") {
            val eventBuilder = HitBuilders.EventBuilder()
                    .setCategory(cat)
                    .setAction(action)
                    .setValue(eventValue)

            label?.let { eventBuilder.setLabel(it) }

            gatracker.send(eventBuilder.build())
            eventBus.post(DebugHelper.MessageEvent("GA trackEvent - " + cat + " - " + action))
            NBCLog.i("Analytics", "GA trackEvent $cat $action $label $eventValue")
        }
    }

    fun trackPage(screenName: String?) {
        safely("trackPage") {
            // The screen name stays set on the tracker, so later hits from it carry this name too.
            gatracker.setScreenName(screenName)
            gatracker.send(HitBuilders.ScreenViewBuilder().build())
            eventBus.post(DebugHelper.MessageEvent("GA trackPage - " + screenName))
            NBCLog.i("Analytics", "GA trackPage " + screenName)
        }
    }

    fun trackUXEvent(tabletEvent: AnalyticsAction, phoneEvent: AnalyticsAction) {
        // The isLargeLayout resource decides whether the tablet or the phone action is sent.
        val action = if (application.resources.getBoolean(R.bool.isLargeLayout)) tabletEvent else phoneEvent
        trackEvent(EventCategory.UX_EVENT, action)
    }

    /**
     * Label is "pageName:title"; the FULL screen builds a VIDEO_PLAYER page name from the title,
     * while other screens use the shared current page name, and a null info only logs an error.
     */
    fun trackVideoEvent(info: NBCVideoInfo?, action: AnalyticsAction, videoScreen: VideoScreen) {

        info?.let {
            var pageName = util.currentPageName

            if (videoScreen === VideoScreen.FULL) {
                pageName = util.getPageName(PageType.VIDEO_PLAYER, it.title)
            }

            trackEvent(EventCategory.KPI_EVENT, action, "$pageName:" + it.title)
        }
            ?: NBCLog.e("Analytics", "Tried to track " + action + " but videoInfo was null!")
    }

    /**
     * Catches Exception but not Error, reporting it tagged with the calling method's name.
     */
    private inline fun safely(tag: String, function: () -> Unit) {
        try {
            function()
        } catch (e: Exception) {
            D.I().crashManager.reportNonfatal(e, "GoogleAnalyticsComponent:" + tag)
        }
    }
}
