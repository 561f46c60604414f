/*
 * Video helpers: a news-item fetch observed on the Android main thread, an HLS check by path
 * suffix, and a music-stream audio-focus request.
 */
package com.brarelia.newsappcommon.video

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import com.brarelia.newsappcommon.injection.D
import rx.android.schedulers.AndroidSchedulers

fun getHighResVideoNewsItem(videoId: String) = D.I().legacyApiManager.getNewsItem(videoId, "firetv")
        .observeOn(AndroidSchedulers.mainThread())

fun Uri.isHlsStream() = with(lastPathSegment) { this != null && m3uPattern.matches(this) }

fun requestAudioFocus(context: Context, listener: AudioManager.OnAudioFocusChangeListener?) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
}

/**
 * Matches a last path segment ending in .m3u or .m3u8, such as index.m3u8.
 */
private val m3uPattern = ".*\\.m3u8?$".toRegex()
