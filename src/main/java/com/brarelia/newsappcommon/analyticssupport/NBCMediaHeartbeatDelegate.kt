/*
 * Reports playback position to the media heartbeat tracker as the player's progress divided by
 * 1000, and supplies no quality-of-service object.
 */
package com.brarelia.newsappcommon.analyticssupport

import com.adobe.primetime.va.simple.MediaHeartbeat
import com.brarelia.newsappcommon.media.NBCMediaPlayer

class NBCMediaHeartbeatDelegate(
        val player: NBCMediaPlayer
) : MediaHeartbeat.MediaHeartbeatDelegate {

  override fun getCurrentPlaybackTime() =
      player.progress.toDouble().div(1000.toDouble())

  override fun getQoSObject(): Nothing? {
    return null
  }
}
