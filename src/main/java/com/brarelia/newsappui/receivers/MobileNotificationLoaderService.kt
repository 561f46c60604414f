package com.brarelia.newsappui.receivers

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.push.BaseNotificationLoaderService

/**
 * Loads the story of a push received in the foreground, so it is stored before the user opens the
 * notification.
 */
class MobileNotificationLoaderService : BaseNotificationLoaderService() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun processNewsItem(extras: Bundle?, newsItem: NewsItem) {
        // The base class has already stored the item; opening the notification finds it locally.
        NBCLog.i("NEWS_PUSH", "Loaded news item from notification: ${newsItem.id}")
    }
}
