package com.brarelia.newsappcommon.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Generic method for creating android 8 Channels
 * and should be put into the NotificationManager
 *
 * @param importance can be found in [NotificationManager.IMPORTANCE_NONE]
 * @param channelId the id of the channel
 * @param channelName the user facing name of the channel
 */
@RequiresApi(Build.VERSION_CODES.O)
fun createNotificationChannel(context: Context,
                              importance: Int,
                              channelId: String,
                              channelName: String): NotificationChannel {
    val channel = NotificationChannel(channelId, channelName, importance)

    // Public visibility shows the full notification content on the lock screen.
    channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

    // If the service cannot be cast, the channel is not registered but is still returned.
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    notificationManager?.createNotificationChannel(channel)

    // The channel is returned whether or not it was registered.
    return channel
}
