/*
 * Runs feed refreshes inside an Android Service. startFeedUpdate packs the refresh options into
 * intent extras, onStartCommand reads them back and decides whether the run counts as background,
 * and doUpdate subscribes to the update manager's stream of per-feed results. Each result becomes
 * an event-bus event, a cleared feed or a nonfatal report, and progress is posted as a sticky
 * event. The single activeTask subscription is shared by doUpdate and onDestroy: a new command
 * cancels the running update, and the service stops itself when the stream terminates or when
 * there is no connectivity.
 */
package com.brarelia.newsappcommon.model.sync

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.template.TemplateHelpers
import com.brarelia.newsappcommon.network.ConnectivityHelper
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.time
import com.brarelia.newsappcommon.utils.ApplicationVals

import de.greenrobot.event.EventBus

import java.util.Locale

import rx.Subscription

/**
 * The only-top-priority flag is written only when a section is given; without one, the service
 * falls back to its default section and reads the flag as false.
 */
fun startFeedUpdate(context: Context, refreshIsManual: Boolean = true, topPrioritySection: String? = null, onlyTopPriority: Boolean = false) {
    val intent = Intent(context, D.I().appVals.feedsServiceClass)
    intent.putExtra(FeedsService.EXTRA_REFRESH_IS_MANUAL, refreshIsManual)
    if (topPrioritySection != null) {
        intent.putExtra(FeedsService.EXTRA_TOP_PRIORITY_SECTION, topPrioritySection)
        intent.putExtra(FeedsService.EXTRA_ONLY_TOP_PRIORITY, onlyTopPriority)
    }
    context.startService(intent)
}

/**
 * A service that handles loading of feeds.
 */
open class FeedsService() : Service() {

    companion object {
        val TAG = "FeedService"

        const val EXTRA_REFRESH_IS_MANUAL = "EXTRA_REFRESH_IS_MANUAL"
        const val EXTRA_TOP_PRIORITY_SECTION = "EXTRA_TOP_PRIORITY_SECTION"
        const val EXTRA_ONLY_TOP_PRIORITY = "EXTRA_ONLY_TOP_PRIORITY"

        const val SHOULD_LAUNCH_DIGEST = "shouldLaunchDigest"
    }

    /**
     * Each dependency is resolved from D.I() on first access rather than when the service object
     * is constructed.
     */
    private val mAppVals: ApplicationVals by lazy {
        D.I().appVals
    }
    private val updateManager: UpdateManager by lazy {
        D.I().updateManager
    }
    private val eventBus: EventBus by lazy {
        D.I().eventBus
    }
    private val modelStore: LegacyModelStore by lazy {
        D.I().legacyModelStore
    }
    private val connectivityHelper: ConnectivityHelper by lazy {
        D.I().connectivityHelper
    }
    private val crashManager: CrashManager by lazy {
        D.I().crashManager
    }
    private val appConfig: ApplicationConfiguration by lazy {
        D.I().appConfig
    }
    private val templateHelpers: TemplateHelpers by lazy {
        D.I().templateHelpers
    }

    /**
     * The update currently in progress, or null when none is running; doOnUnsubscribe resets it
     * when the subscription ends.
     */
    private var activeTask: Subscription? = null

    private fun doUpdate(background: Boolean, topPrioritizedSection: String, onlyTopPriority: Boolean = false) {
        // Config retrieval is requested first, so it still happens when the connectivity check
        // below ends the run.
        appConfig.retrieveAppConfig()

        if (!connectivityHelper.isConnected(this)) {
            // Sticky, so subscribers that register later still see that nothing is updating.
            eventBus.postSticky(Event.OnUpdatingSetChanged(setOf(), false))
            NBCLog.i(TAG, "Not loading feeds, no connectivity")
            eventBus.post(Event.OnLoadError())
            stopSelf()
            return
        }

        val startTime = System.currentTimeMillis()

        // Unsubscribing the previous update runs its doOnUnsubscribe, which nulls activeTask
        // before the new subscription is stored.
        activeTask?.unsubscribe()
        activeTask = updateManager.updateFeeds(background, topPrioritizedSection, onlyTopPriority).doOnTerminate {
            // doOnTerminate fires on both completion and error, so the service stops either way.
            stopSelf()
        }.doOnUnsubscribe {
            activeTask = null
        }.time(TAG, "Update sequence").subscribe({ result ->
            NBCLog.d(TAG, "Got result: $result")
            // Posted after every result so listeners track the manager's current updating set.
            eventBus.postSticky(Event.OnUpdatingSetChanged(updateManager.updatingFeeds, updateManager.preparing))
            // Updated and Empty count as a completed load; Gone reaches the same notification only
            // after the store has cleared that feed.
            if (result is UpdateManager.FeedResult.Updated || result is UpdateManager.FeedResult.Empty) {
                notifySectionLoadComplete(result)
            } else if (result is UpdateManager.FeedResult.Unchanged) {
                eventBus.post(Event.OnSectionUnchanged(result.feed))
            } else if (result is UpdateManager.FeedResult.Gone) {
                NBCLog.d(TAG, "Feed ${result.feed} is GONE, clearing entries")
                modelStore.clearFeed(result.feed).subscribe({
                    notifySectionLoadComplete(result)
                }, {
                    crashManager.reportNonfatal(it, "updateFeeds:clearFeed")
                })
            } else if (result is UpdateManager.FeedResult.FeedError) {
                // A per-feed error is only reported, and other feeds keep arriving; only a
                // stream-level error posts OnLoadError.
                crashManager.reportNonfatal(result.exception, "updateFeeds:${result.feed.title}")
            }
        }, {
            crashManager.reportNonfatal(it, "updateFeed")
            eventBus.post(Event.OnLoadError())
        }, {
            val endTime = System.currentTimeMillis()
            NBCLog.d(TAG, "Finished updating in ${endTime - startTime}ms")
            // Store cleanup runs only on successful completion, not after a stream error.
            modelStore.cleanup().subscribe(ReportErrorObserver("updateFeed:cleanUp"))

        })

        // When updating everything (not only the top priority feeds), also refresh the webfiles
        if (!background && !onlyTopPriority) {
            // Background runs skip this too, even when they are not limited to the top priority
            // feed.
            templateHelpers.retrieveAndUnzipWebfilesInBackground()
        }
    }

    /**
     * Event types posted on the event bus; OnUpdatingSetChanged is the only one posted sticky.
     */
    class Event {
        class OnSectionChanged(val feedResult: UpdateManager.FeedResult)

        class OnUpdatingSetChanged(
            /**
             * The feeds currently being updated.
             */
            val updating: Set<Feed>,
            /**
             * Whether the update is being prepared.
             */
            val preparing: Boolean)

        class OnSectionUnchanged(
            val feed: Feed)

        class OnLoadError()
    }


    private fun notifySectionLoadComplete(it: UpdateManager.FeedResult) {
        // Ids are lowercased with Locale.US, so "Digest" and "DIGEST" both match; the flag is
        // stored in shared preferences.
        if (it.feed.id.toLowerCase(Locale.US) == "digest") {
            D.I().sharedPreferences.edit().
                    putBoolean(SHOULD_LAUNCH_DIGEST, true).apply()
        }

        eventBus.post(Event.OnSectionChanged(it))

        if (it.feed.id.toLowerCase(Locale.US) == "cover") {
            // Broadcast update intent to update widget with latest data
            var intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            // Aimed at this app, as receivers declared in the manifest get no implicit broadcasts.
            intent.setPackage(packageName)
            // Sent only for the cover feed, after OnSectionChanged has been posted.
            sendBroadcast(intent)
        }
    }


    override fun onBind(intent: Intent): IBinder? {
        //we cannot be bound to
        return null
    }

    /**
     * Cancels any unfinished update and posts an empty sticky set, so listeners are not left
     * showing a stale in-progress state.
     */
    override fun onDestroy() {
        super.onDestroy()
        activeTask?.unsubscribe()
        activeTask = null
        NBCLog.d(TAG, "service done")
        eventBus.postSticky(Event.OnUpdatingSetChanged(setOf(), false))
    }

    /**
     * A null intent starts no update; START_REDELIVER_INTENT makes the system redeliver the last
     * intent if the process is killed, restarting the refresh with the same options.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NBCLog.d(TAG, "new service command")
        if (intent != null) {
            val manual = intent.getBooleanExtra(EXTRA_REFRESH_IS_MANUAL, false)
            //we want it to be background if there are no activities running, and this is not a manual thing,
            val topPrioritizedSection = intent.getStringExtra(EXTRA_TOP_PRIORITY_SECTION) ?: mAppVals.defaultTopPriorityFeedId
            // Only update the top priority section; false by default
            val onlyTopPriority = intent.getBooleanExtra(EXTRA_ONLY_TOP_PRIORITY, false)
            // For example, manual false with zero running activities gives background true; a
            // manual request or any running activity gives false.
            val background = !manual && (applicationContext as NBCApplication).runningActivities < 1
            NBCLog.i(TAG, "Service request manual:$manual, background:$background, topPrioritizedSection:$topPrioritizedSection, onlyTopPriority:$onlyTopPriority")
            doUpdate(background, topPrioritizedSection, onlyTopPriority)
        }
        return Service.START_REDELIVER_INTENT
    }

}
