/*
 * Sends app indexing start and end actions for article views and video watches through one
 * indexing client, which connects on demand. Article views are tracked in a single field, so
 * starting a different article first ends the previous one, and pausing ends the open article
 * before disconnecting. Video watches are not tracked, so callers must pair each start with its
 * end. Indexing failures are logged and never thrown.
 */
package com.brarelia.newsappcommon.search

import android.content.Context
import android.net.Uri
import com.google.android.gms.appindexing.Action
import com.google.android.gms.appindexing.AppIndex
import com.google.android.gms.common.api.GoogleApiClient
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem

/**
 * Index the user's experience in the app.
 *
 * This only nominally supports multiple concurrent starts &amp; stop views. Beware.
 *
 * @param context Application can be any type of Context and just pulling the application context from it.  Activity context is
 * likely to LEAK.
 */
class AppIndexer(context: Context) {
    private val applicationContext: Context = context.applicationContext
    private val indexingClient = GoogleApiClient.Builder(applicationContext).addApi(AppIndex.API).build()
    /**
     * The article whose view has started but not yet ended, or null when none is open.
     */
    private var lastStartedNewsItem: NewsItem? = null

    private fun endLastArticleView() {
        if (lastStartedNewsItem != null) {
            indexAction(lastStartedNewsItem!!.title,
                    lastStartedNewsItem!!.url,
                    lastStartedNewsItem!!.getAppIndexUri(applicationContext),
                    "http://schema.org/ViewAction",
                    false)
        }
        // Cleared in every case, so the next startArticleView sends a start action even for the
        // same article.
        lastStartedNewsItem = null
    }

    private fun indexAction(title: String, url: String, appIndexUri: Uri, actionType: String, start: Boolean) {
        try {
            // Connects on demand, so actions sent after onPause or before onResume still try to
            // reach the client.
            if (!indexingClient.isConnected && !indexingClient.isConnecting) indexingClient.connect()

            val action = Action.newAction(actionType, title, Uri.parse(url), appIndexUri)
            if (start) {
                AppIndex.AppIndexApi.start(indexingClient, action)
            } else {
                AppIndex.AppIndexApi.end(indexingClient, action)
            }
            NBCLog.i("APP_INDEX", "App Indexing " + (if (start) "start" else "end") + " action sent: " +
                    actionType + ", " + title +
                    ", " + url + ", " + appIndexUri)

        } catch (bad: Throwable) {
            // Any failure, including one from connecting, is only logged, so indexing never breaks
            // the caller.
            NBCLog.w("APP_INDEX", "Failed to index article", bad)
        }

    }

    fun endVideoWatch(title: String, url: String, appIndexUri: Uri) {
        indexAction(title, url, appIndexUri, "http://schema.org/WatchAction", false)
    }

    fun onPause() {
        try {
            // Ends the open article before disconnecting, because the end action is sent through
            // the client.
            endLastArticleView()
            indexingClient.disconnect()
        } catch (bad: Throwable) {
            NBCLog.w("APP_INDEX", "Failed to pause app indexer", bad)
        }

    }

    fun onResume() {
        try {
            indexingClient.connect()
        } catch (bad: Throwable) {
            NBCLog.w("APP_INDEX", "Failed to resume app indexer", bad)
        }

    }

    fun startArticleView(articleNewsItem: NewsItem) {
        if (lastStartedNewsItem != null) {
            // A repeated start for the same id is ignored, so no second start action is sent
            // without an end.
            if (lastStartedNewsItem!!.id == articleNewsItem.id) {
                NBCLog.i("APP_INDEX", "attempted to start the same article view")
                return
            } else {
                endLastArticleView()
            }
        }
        indexAction(articleNewsItem.title,
                articleNewsItem.url,
                articleNewsItem.getAppIndexUri(applicationContext),
                "http://schema.org/ViewAction",
                true)
        lastStartedNewsItem = articleNewsItem
    }

    fun startVideoWatch(title: String, url: String, appIndexUri: Uri) {
        indexAction(title, url, appIndexUri, "http://schema.org/WatchAction", true)
    }

}
