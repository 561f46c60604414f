/*
 * Handles user interaction with Airship notifications and their action buttons, turning each
 * handled case into a main-activity launch or share dialog plus a tracking event. Tapping the
 * notification body goes through openNotification with the alert text and the push bundle's "url"
 * value. Foreground and background button taps both go through onNotificationAction, which
 * compares the button id with the settings and share ids looked up in defaultUAMappings. Posted
 * and dismissed callbacks do nothing.
 */
package com.brarelia.newsappui.receivers

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ActivityStarter
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener

open class NBCNotificationListener(private val context: Context) : NotificationListener {

    override fun onNotificationPosted(notificationInfo: NotificationInfo) {
    }

    override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
        val message = notificationInfo.message
        openNotification(message.alert, message.pushBundle.getString("url"))
        // Returning true reports to Airship that this listener has handled the open.
        return true
    }

    override fun onNotificationForegroundAction(notificationInfo: NotificationInfo, actionButtonInfo: NotificationActionButtonInfo): Boolean {
        return onNotificationAction(actionButtonInfo, notificationInfo)
    }

    override fun onNotificationBackgroundAction(notificationInfo: NotificationInfo, actionButtonInfo: NotificationActionButtonInfo) {
        // The Boolean result is dropped because the background callback returns nothing.
        onNotificationAction(actionButtonInfo, notificationInfo)
    }

    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
    }

    private fun onNotificationAction(actionButtonInfo: NotificationActionButtonInfo, notificationInfo: NotificationInfo): Boolean {
        val buttonId = actionButtonInfo.buttonId
        val message = notificationInfo.message
        NBCLog.i("NEWS_PUSH", "User clicked notification button. Button ID: $buttonId Alert: ${message.alert}")

        val defaultUAMappings = D.I().appVals.defaultUAMappings
        val url = message.pushBundle.getString("url")
        // TextUtils.equals accepts nulls, so a missing mapping entry matches only a null button
        // id.
        if (TextUtils.equals(buttonId, defaultUAMappings["buttonId.settings"] as CharSequence?)) {
            showSettingsScreen(url)
            return true
        } else if (TextUtils.equals(buttonId, defaultUAMappings["buttonId.share"] as CharSequence?)) {
            D.I().eventTracker.trackEventShareNotification(url)
            ActivityStarter.showSystemShareDialog(context, message.alert, message.alert + " " + url, null, null)
            return true
        } else {
            return false
        }
    }

    private fun openNotification(title: String?, id: String?) {
        val startArgs = Bundle(1)
        NBCLog.i("NEWS_PUSH", "User clicked single item notification: $id")
        // Exactly one key is set: a missing or empty url sends the alert under "titleNoId",
        // otherwise the url goes under "id".
        if (id == null || id.isEmpty()) {
            startArgs.putString("titleNoId", title)
        } else {
            startArgs.putString("id", id)
        }
        // Uses the application context here, while showSettingsScreen passes the listener's
        // context as given.
        ActivityStarter.startMainActivity(context.applicationContext, startArgs)
        D.I().eventTracker.trackEventOpenNotification(id, title)
    }

    private fun showSettingsScreen(url: String?) {
        val startArgs = Bundle(1)
        startArgs.putBoolean("openToSettings", true)
        ActivityStarter.startMainActivity(context, startArgs)
        D.I().eventTracker.trackEventOpenNotificationSettingsFromNotification(url)
    }
}
