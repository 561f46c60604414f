/*
 * Fills in news item data after a push: the starting intent's extras carry a "url", and the news
 * item for it is fetched through the legacy API manager. A loaded item is handed to the subclass's
 * processNewsItem together with the extras. The service then stops itself.
 */
package com.brarelia.newsappcommon.push

import android.app.Service
import android.content.Intent
import android.os.Bundle
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.api.LegacyApiManager
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.rx.LogAndReturnNull

/**
 * We need a service to fill in news item data after receiving a push
 */
abstract class BaseNotificationLoaderService : Service() {

    private var item: NewsItem? = null

    private val apiManager: LegacyApiManager = D.I().legacyApiManager

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val extras = intent.extras

        val url = if (extras != null) extras.getString("url") else null

        NBCLog.d("NEWS_PUSH", "Start notification loader service: $url")
        if (url != null) {
            // LogAndReturnNull turns a failed load into a null item, so processNewsItem is
            // skipped; on completion, stopSelf() with no start id stops the service regardless of
            // later starts.
            apiManager.getNewsItemIfNotLocal(url)
                .onErrorReturn(LogAndReturnNull("NotificationLoader:onStart"))
                .doOnCompleted { stopSelf() }
                .subscribe { newsItem ->
                    item = newsItem
                    newsItem?.let {
                        processNewsItem(extras, it)
                    }
                }
        } else {
            // With no url there is nothing to load; stopSelf(startId) stops only if this was the
            // most recent start.
            stopSelf(startId)
        }
        // START_NOT_STICKY keeps the system from restarting this service after it is killed.
        return Service.START_NOT_STICKY
    }

    /**
     * Handles the loaded news item together with the extras of the push.
     */
    protected abstract fun processNewsItem(extras: Bundle?, newsItem: NewsItem)
}
