/*
 * Creates a media session and a controller bound to it, and forwards the session's play and pause
 * callbacks to every registered Listener. Listeners live in a HashSet, so adding the same listener
 * twice registers it once.
 */
package com.brarelia.newsappui.utils

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

/**
 * Wraps a [MediaSessionCompat] and [MediaControllerCompat] and abstracts the media actions
 */
class MediaSessionHelper(context: Context) {
  private val listeners: MutableSet<Listener> = HashSet()
  lateinit var mediaSession: MediaSessionCompat
  lateinit var mediaController: MediaControllerCompat
  interface Listener {
    fun onPlay()
    fun onPause()
  }

  init {
    mediaSession = MediaSessionCompat(context, "mediaSession")
    mediaSession.setCallback(object : MediaSessionCompat.Callback() {
      override fun onPlay() {
        for (listener in listeners) {
          listener.onPlay()
        }
      }

      override fun onPause() {
        for (listener in listeners) {
          listener.onPause()
        }
      }
    })
    // The controller is built from the session, so it must be created after the session above.
    mediaController = MediaControllerCompat(context, mediaSession)
  }

  fun addListener(listener: Listener) {
    listeners.add(listener)
  }

  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }
}
