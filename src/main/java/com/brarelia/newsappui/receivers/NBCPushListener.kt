/*
 * Routes each incoming Airship push according to whether the app is in the foreground and the
 * bundle's "url" and "refreshFeedId" values. A foreground push that has a url hands the whole
 * bundle to MobileNotificationLoaderService. Every other push goes to receiveSilentNotification,
 * which may start a feed update. isBackgroundRefreshPush lives on the companion, so it can be
 * called without a listener instance.
 */
package com.brarelia.newsappui.receivers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.sync.startFeedUpdate
import com.brarelia.newsappui.injection.D
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage

open class NBCPushListener(private val context: Context) : PushListener {

    override fun onPushReceived(message: PushMessage, inForeground: Boolean) {
        NBCLog.i("NEWS_PUSH", "Received push notification. Alert: ${message.alert}. Posted in Foreground: $inForeground")
        val bundle = message.pushBundle
        if (inForeground) {
            receiveNotification(bundle)
        } else {
            // Background pushes skip the url check, so they are handled only as possible refresh
            // requests.
            receiveSilentNotification(bundle)
        }
    }

    private fun receiveNotification(bundle: Bundle) {
        val url = bundle.getString("url")
        NBCLog.i("NEWS_PUSH", "Received notification: $url")

        if (!url.isNullOrEmpty()) {
            retrieveNewsItemFromNotification(bundle)
        } else {
            receiveSilentNotification(bundle)
        }
    }

    private fun retrieveNewsItemFromNotification(bundle: Bundle) {
        val intent = Intent(context, MobileNotificationLoaderService::class.java)
        intent.putExtras(bundle)
        context.startService(intent)
    }

    private fun receiveSilentNotification(bundle: Bundle) {
        var refreshFeedId = bundle.getString("refreshFeedId")
        val pushUrl = bundle.getString("url")

        // Three outcomes: no refreshFeedId and no url refreshes "digest" only when appIdentity is
        // "today"; any refreshFeedId refreshes that feed whether or not a url is present; a url
        // without refreshFeedId does nothing.
        if (!isBackgroundRefreshPush(bundle) && pushUrl.isNullOrEmpty()) {
            NBCLog.i("NEWS_PUSH", "Received notification with no URL and no refreshFeedID")
            if (D.I().appVals.appIdentity == "today") {
                NBCLog.i("NEWS_PUSH", "Background refresh Digest feed")
                refreshFeedId = "digest"
                startFeedUpdate(context, false, refreshFeedId, true)
            }
        } else if (isBackgroundRefreshPush(bundle)) {
            NBCLog.i("NEWS_PUSH", "Received background notification to refresh feed:$refreshFeedId")
            if (D.I().isDebugMode) {
                Toast.makeText(context, "Received background push to refresh feedId:$refreshFeedId", Toast.LENGTH_SHORT).show()
            }
            // Uses the same arguments as the digest refresh, differing only in the feed id.
            startFeedUpdate(context, false, refreshFeedId, true)
        }
    }

    companion object {

        fun isBackgroundRefreshPush(pushBundle: Bundle): Boolean {
            // getString yields null for an absent key, and TextUtils.isEmpty treats null and ""
            // alike, so both return false.
            return !TextUtils.isEmpty(pushBundle.getString("refreshFeedId"))
        }
    }
}
