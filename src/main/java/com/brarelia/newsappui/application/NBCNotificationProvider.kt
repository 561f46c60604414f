/*
 * Builds the system notifications for incoming Airship pushes, or suppresses them for
 * background-refresh pushes. Airship calls getNextId first to pick the notification id and then
 * onCreateNotification, which passes that id into createSingleNotification. That method runs the
 * digest replacement logic, ensures the channel exists, and builds the notification. getLargeIcon
 * blocks the calling thread while it loads the optional large icon, either from the payload's
 * big_picture entry or from the linked story's cover art. The provider shares the lastDigestPushID
 * preference with later pushes and lazily caches the channel.
 */
package com.brarelia.newsappui.application

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.brarelia.newsappcommon.image.AIMSUrl
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.api.LegacyApiManager
import com.brarelia.newsappcommon.push.createNotificationChannel
import com.brarelia.newsappui.R
import com.brarelia.newsappui.receivers.NBCPushListener
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.json.JsonValue
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.ActionsNotificationExtender
import com.urbanairship.push.notifications.AirshipNotificationProvider
import com.urbanairship.push.notifications.NotificationArguments
import com.urbanairship.push.notifications.NotificationResult

class NBCNotificationProvider(private val context: Context, options: AirshipConfigOptions) : AirshipNotificationProvider(context, options) {
    private val appName: String
    private var notificationChannel: NotificationChannel? = null
    private val apiManager: LegacyApiManager
    private val prefs: SharedPreferences

    init {
        appName = context.getString(R.string.app_name)
        apiManager = D.I().legacyApiManager
        prefs = D.I().sharedPreferences
    }

    private fun createSingleNotification(message: PushMessage, id: Int): Notification {
        val bigPicture = getLargeIcon(message)
        val pushBundle = message.pushBundle
        val storyUrl = pushBundle.getString("url")
        // A "today" push with no story url is a digest. The previous digest's notification is
        // cancelled and this id is remembered, so at most one digest is shown at a time.
        if (D.I().appVals.appIdentity == "today" && TextUtils.isEmpty(storyUrl)) {
            val lastDigestPushID = prefs.getInt("lastDigestPushID", -1)
            if (lastDigestPushID != -1) {
                NotificationManagerCompat.from(context).cancel(lastDigestPushID)
            }
            prefs.edit().putInt("lastDigestPushID", id).apply()
        }
        // Create a notification channel if API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created at most once per provider instance. Its id must match the one
            // given to the builder below.
            if (notificationChannel == null) {
                notificationChannel = createNotificationChannel(context, NotificationManager.IMPORTANCE_DEFAULT, "news_notifications", "News")
            }
        }
        val builder = NotificationCompat.Builder(context, "news_notifications")
                .setContentTitle(appName)
                .setContentText(message.alert)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message.alert))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        if (bigPicture != null) {
            builder.setLargeIcon(bigPicture)
        }
        // The Airship extender adds the push's interactive actions, keyed by the same tag and id
        // the notification is posted under.
        builder.extend(ActionsNotificationExtender(context, NotificationArguments.newBuilder(message).setNotificationId(message.notificationTag, id).build()))
        return builder.build()
    }

    /**
     * Returns null when there is no usable image or when any step throws. Failures are reported as
     * nonfatal instead of stopping the notification.
     */
    private fun getLargeIcon(message: PushMessage): Bitmap? {
        try {
            val payload = JsonValue.parseString(message.stylePayload).optMap()
            val bigPicture = payload.opt("big_picture")
            // getString("") falls back to an empty string when big_picture is missing or not a
            // string, which sends control to the cover-art branch.
            if (!TextUtils.isEmpty(bigPicture.getString(""))) {
                // Push big pic with AIMS
                val smallIconWidth = context.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
                val smallIconHeight = context.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
                // Glide's get() blocks until the bitmap is decoded at the notification picture
                // dimensions.
                return Glide.with(context)
                        .asBitmap()
                        .load(AIMSUrl(bigPicture.getString(""),
                                smallIconWidth,
                                smallIconHeight))
                        .into(smallIconWidth, smallIconHeight)
                        .get()
            } else {
                // Push big pic from the story's cover art
                val url = message.pushBundle.getString("url")
                if (!TextUtils.isEmpty(url)) {
                    val appConfig = D.I().appConfig
                    // The non-null assertion holds because isEmpty returned false. Only urls on
                    // configured story hosts are fetched.
                    if (appConfig.config.isUrlFromValidStoryHost(url!!)) {
                        try {
                            // This blocks on the news item request. The inner catch reports the
                            // failure with its own message, so the outer handler only sees payload
                            // and parsing errors.
                            val newsItem = apiManager.getNewsItemIfNotLocal(url).toBlocking().single()
                            if (newsItem != null && !TextUtils.isEmpty(newsItem.coverArtUrl)) {
                                return Glide.with(context)
                                        .asBitmap()
                                        .load(AIMSUrl(newsItem.coverArtUrl!!))
                                        .submit(context.resources.getDimensionPixelSize(R.dimen.notif_pic_width),
                                                context.resources.getDimensionPixelSize(R.dimen.notif_pic_height))
                                        .get()
                            }
                        } catch (e: Exception) {
                            D.I().crashManager.reportNonfatal(e, "error loading big picture for notification")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            D.I().crashManager.reportNonfatal(e, "error loading media payload")
        }
        return null
    }

    /**
     * Returning cancel keeps background-refresh pushes from ever reaching the notification shade.
     */
    override fun onCreateNotification(context: Context, arguments: NotificationArguments): NotificationResult {
        return if (NBCPushListener.isBackgroundRefreshPush(arguments.message.pushBundle)) {
            // Stop a notification from being posted
            NotificationResult.cancel()
        } else {
            NotificationResult.notification(createSingleNotification(arguments.message, arguments.notificationId))
        }
    }

    override fun getNextId(context: Context, message: PushMessage): Int {
        // Always replace the same background_refresh notification, if we post it for some reason
        return if (NBCPushListener.isBackgroundRefreshPush(message.pushBundle)) {
            // A fixed id means any posted refresh notification overwrites the previous one.
            0
        } else {
            // Generate a unique id for this notification based on hashcode of story url
            val url = message.pushBundle.getString("url")
            // Pushes for the same url share an id, so a repeated story push replaces its
            // notification. The hash may be negative. A push without a url gets a random id from 0
            // to Int.MAX_VALUE - 1.
            url?.hashCode() ?: (Math.random() * Int.MAX_VALUE).toInt()
        }
    }

    companion object
}
