/*
 * Supplies the push setup in NBCAutopilot with the app's own channel, notification,
 * notification-provider and push listener objects, each build method returning a new instance per
 * call. It also registers one notification action button group, holding a share button and a
 * settings button, under a caller-given share type.
 */
package com.brarelia.newsappui.utils

import android.content.Context
import android.text.TextUtils
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.push.NBCAutopilot
import com.brarelia.newsappui.R
import com.brarelia.newsappui.application.NBCNotificationProvider
import com.brarelia.newsappui.receivers.NBCChannelListener
import com.brarelia.newsappui.receivers.NBCNotificationListener
import com.brarelia.newsappui.receivers.NBCPushListener
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.channel.AirshipChannelListener
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushManager
import com.urbanairship.push.notifications.NotificationActionButton
import com.urbanairship.push.notifications.NotificationActionButtonGroup
import com.urbanairship.push.notifications.NotificationProvider

open class MobileAppAutopilot : NBCAutopilot() {
  override fun buildChannelListener(context: Context): AirshipChannelListener {
    return NBCChannelListener()
  }

  override fun buildNotificationListener(context: Context): NotificationListener {
    return NBCNotificationListener(context)
  }

  override fun buildNotificationProvider(
    context: Context,
    options: AirshipConfigOptions
  ): NotificationProvider {
    return NBCNotificationProvider(context, options)
  }

  override fun buildPushListener(context: Context): PushListener {
    return NBCPushListener(context)
  }

  /**
   * Declared final, so subclasses cannot change how the buttons are set up. All three strings must
   * be non-empty. TextUtils.isEmpty is true for both null and "", so on any missing id it only
   * logs a warning and registers nothing, which also makes the later !! operators unable to fail.
   */
  final override fun setupActionButtons(
    pushManager: PushManager,
    shareType: String?,
    settingsButtonId: String?,
    shareButtonId: String?
  ) {
    if (TextUtils.isEmpty(shareType) || TextUtils.isEmpty(settingsButtonId) || TextUtils.isEmpty(shareButtonId)) {
      NBCLog.w("NEWS_PUSH", "Action buttons not set up! Need non-empty IDs")
      return
    }
    // Both buttons use resource labels and icons and are marked to perform in the foreground.
    var settingsActionButton: NotificationActionButton =
      NotificationActionButton.Builder(settingsButtonId!!)
          .setLabel(R.string.action_settings)
          .setIcon(R.drawable.btn_settings)
          .setPerformsInForeground(true)
          .build()

    var shareActionButton = NotificationActionButton.Builder(shareButtonId!!)
        .setLabel(R.string.share)
        .setIcon(R.drawable.btn_share)
        .setPerformsInForeground(true)
        .build()

    // Share is added before settings, so the group lists them in that order.
    var actionButtonGroup = NotificationActionButtonGroup.Builder()
        .addNotificationActionButton(shareActionButton)
        .addNotificationActionButton(settingsActionButton)
        .build()
    // The group is registered under the shareType key, and a later registration with the same key
    // is handled by PushManager.
    pushManager!!.addNotificationActionButtonGroup(shareType!!, actionButtonGroup)
  }
}
