/*
 * Listens for Airship channel events, logging the new channel id on creation and ignoring updates.
 */
package com.brarelia.newsappui.receivers

import android.util.Log
import com.urbanairship.channel.AirshipChannelListener

class NBCChannelListener : AirshipChannelListener {

    override fun onChannelCreated(channelId: String) {
        Log.i("NEWS_PUSH", "Channel created. Channel Id:$channelId.")
    }

    override fun onChannelUpdated(channelId: String) {
    }
}
