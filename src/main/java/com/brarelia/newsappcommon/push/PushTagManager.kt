/*
 * Reads and changes the push tags on the shared Urban Airship channel. After every change it posts
 * a SubscriptionChangeEvent on the app event bus so that listeners can react.
 */
package com.brarelia.newsappcommon.push

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.urbanairship.UAirship
import java.util.Arrays

/**
 * Manages the push tag subscriptions of the Urban Airship channel
 */
class PushTagManager {
    /**
     * Carries no data; listeners must read the tags again to see what changed.
     */
    class SubscriptionChangeEvent

    @Suppress("UNUSED")
    var tags : Set<String>
        get() = UAirship.shared().channel.tags
        set(tagSet) {
            val channel = UAirship.shared().channel
            // Replaces the whole tag set at once and, unlike subscribeTag and unsubscribeTag, does
            // not check usesUrbanAirshipPush.
            channel.tags = tagSet

            NBCLog.i(TAG_PUSH, "New tag subscription set: " + Arrays.deepToString(tagSet.toTypedArray()))

            D.I().eventBus.post(SubscriptionChangeEvent())

        }

    private val appVals: ApplicationVals = D.I().appVals

    fun subscribeTag(tag: String) {
        // An empty tag or an app without Urban Airship push is silently ignored, and no event is
        // posted.
        if ((tag.isNotEmpty() && appVals.usesUrbanAirshipPush())) {
            val airshipChannel = UAirship.shared().channel

            airshipChannel.editTags().addTag(tag).apply()

            D.I().eventBus.post(SubscriptionChangeEvent())

            NBCLog.i(TAG_PUSH, "Subscribed to push tag: $tag")
        }

    }

    fun unsubscribeTag(tag: String) {
        if ((tag.isNotEmpty() && appVals.usesUrbanAirshipPush())) {
            val airshipChannel = UAirship.shared().channel
            airshipChannel.editTags().removeTag(tag).apply()

            D.I().eventBus.post(SubscriptionChangeEvent())

            NBCLog.i(TAG_PUSH, "Unsubscribed from push tag: $tag")
        }
    }

    companion object {
        private const val TAG_PUSH = "NEWS_PUSH"
    }
}
