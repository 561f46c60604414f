package com.brarelia.newsappcommon.push

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.aaid.AdvertisingIdTracker
import com.urbanairship.channel.AirshipChannelListener
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushManager
import com.urbanairship.push.notifications.NotificationProvider
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

open class NBCAutopilot : Autopilot(), UAirship.OnReadyCallback {

    /**
     * Early take off is not allowed.
     *
     * @return always false
     */
    override fun allowEarlyTakeOff(context: Context): Boolean {
        // Takeoff never happens early, so config creation waits for the normal takeoff point.
        return false
    }

    /**
     * Builds the config options for the app from the Urban Airship mappings of the app values.
     */
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        // Without an injector the mappings are empty, so every key and secret below is null.
        val uaMappings = if (D.I() != null) D.I().appVals.defaultUAMappings else HashMap()
        val productionKey = uaMappings["kUrbanAirshipKey"]
        val productionSecret = uaMappings["kUrbanAirshipSecret"]
        val developmentKey = uaMappings["kUrbanAirshipKeyDev"]
        val developmentSecret = uaMappings["kUrbanAirshipSecretDev"]
        val incomingSenderId = uaMappings["kUrbanAirshipGCM sender id"]
        // Production is the default; only an existing injector in debug mode selects the
        // development key and secret.
        val inProduction = !(D.I() != null && D.I().isDebugMode)
        return AirshipConfigOptions.Builder()
                .setProductionAppKey(productionKey)
                .setProductionAppSecret(productionSecret)
                .setDevelopmentAppKey(developmentKey)
                .setDevelopmentAppSecret(developmentSecret)
                .setInProduction(inProduction)
                .setFcmSenderId(incomingSenderId)
                .build()
    }


    override fun onAirshipReady(airship: UAirship) {
        // initiate tracking on each app launch
        AdvertisingIdTracker.shared().enabled = true
        // Override handlers you want to intercept and use any custom handlers here
        val context = D.I().application
        val sharedPreferences = D.I().sharedPreferences
        val presetNotificationManager = airship.pushManager
        val airshipChannel = UAirship.shared().channel

        // Each build hook returns null unless a subclass overrides it, and a null result leaves
        // that preset handler unchanged.
        val notificationListener = buildNotificationListener(context)
        if (notificationListener != null) {
            presetNotificationManager.notificationListener = notificationListener
        }

        val pushListener = buildPushListener(context)
        if (pushListener != null) {
            presetNotificationManager.addPushListener(pushListener)
        }

        val channelListener = buildChannelListener(context)
        if (channelListener != null) {
            airshipChannel.addChannelListener(channelListener)
        }

        // Deep link actions and other custom UA mappings
        val uaMappings = D.I().appVals.defaultUAMappings
        // Mapping values may be null and are passed through as they are.
        setupActionButtons(presetNotificationManager,
                uaMappings["com.urbanairship.interactive_type"],
                uaMappings["buttonId.settings"],
                uaMappings["buttonId.share"])

        // Returning here skips the preferences, quiet time, provider, TakeOffEvent and first-run
        // tag below.
        if (context.resources == null) {
            return
        }

        val notificationsPrefKey = context.resources.getString(R.string.pref_key_notifications)
        // Defaults to true, so notifications stay on until the user saves the preference.
        presetNotificationManager.setUserNotificationsEnabled(sharedPreferences.getBoolean(notificationsPrefKey, true))
        val quietTimePrefKey = context.resources.getString(R.string.pref_key_quiet_time)
        presetNotificationManager.setQuietTimeEnabled(sharedPreferences.getBoolean(quietTimePrefKey, true))
        if (presetNotificationManager.quietTimeInterval == null) {
            // Default the quiet time schedule. Should only set once, we shouldn't overwrite user
            // modifications.
            val dateFormat = SimpleDateFormat("hh:mm", Locale.US)
            try {
                presetNotificationManager.setQuietTimeInterval(
                        dateFormat.parse("22:00"),
                        dateFormat.parse("07:00"))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        // A failing provider is reported as non-fatal so the TakeOffEvent and tag steps below
        // still run.
        try {
            val options = airship.airshipConfigOptions
            val provider = buildNotificationProvider(context, options)
            if (provider != null) {
                presetNotificationManager.notificationProvider = provider
            }
        } catch (e: Exception) {
            D.I().crashManager.reportNonfatal(e, "NBCAutoPilot:onAirshipReady")
        }

        // Posted to the main looper as a sticky event, so subscribers that register after takeoff
        // still receive it.
        val handler = Handler(context.mainLooper)
        handler.post {
            D.I().eventBus.postSticky(TakeOffEvent())
        }

        NBCLog.i(TAG_PUSH, "Channel ID: " + airshipChannel.id)

        // Add a tag on first run
        val firstRunTag = uaMappings["firstRunSubscriptionTag"]
        // The tag is added only when it is configured and not already on the channel, so repeated
        // launches do not re-add it.
        if (!TextUtils.isEmpty(firstRunTag) && !airshipChannel.tags!!.contains(firstRunTag.orEmpty())) {
            NBCLog.i(TAG_PUSH, "Subscribing to: $firstRunTag")
            airshipChannel.editTags().addTag(firstRunTag!!).apply()
        }

    }

    /**
     * Marker event posted once Airship setup has finished.
     */
    class TakeOffEvent

    /**
     * Provides an implementation of [PushListener] to use for listening to push
     * received events.
     *
     * @param context The application context.
     * @return The instance of [PushListener] to be used.
     */
    open fun buildPushListener(context: Context): PushListener? {
        return null
    }

    /**
     * Provides an implementation of [NotificationProvider] to use for configuring
     * push notifications.
     *
     * @param context The application context.
     * @param options The application options.
     * @return The instance of [NotificationProvider] to be used.
     */
    open fun buildNotificationProvider(context: Context, options: AirshipConfigOptions): NotificationProvider? {
        return null
    }

    /**
     * Provides an implementation of [NotificationListener] to use for listening to
     * push notification events.
     *
     * @param context The application context.
     * @return The instance of [NotificationListener] to be used.
     */
    open fun buildNotificationListener(context: Context): NotificationListener? {
        return null
    }

    /**
     * Provides an implementation of [AirshipChannelListener] to use for listening to
     * channel changes.
     *
     * @param context The application context.
     * @return The instance of [AirshipChannelListener] to be used.
     */
    open fun buildChannelListener(context: Context): AirshipChannelListener? {
        return null
    }

    /**
     * Sets up action buttons
     */
    protected open fun setupActionButtons(
            manager: PushManager,
            bypassTag: String?,
            settingsTag: String?,
            shareTag: String?) {
    }

    companion object {
        private const val TAG_PUSH = "NEWS_PUSH"
    }
}
