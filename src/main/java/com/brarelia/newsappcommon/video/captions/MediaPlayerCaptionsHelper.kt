/*
 * Adapts the shared captions base class to an Android MediaPlayer. Preparing captions starts a
 * background download of the subtitle file and installs an info listener. Enabling and disabling
 * only attach or detach the timed-text listener. The download writes a fixed cache file and
 * registers it with the player on the main thread. The track is selected later, on the
 * metadata-update event, and any failing step clears the inherited captionsAvailable flag.
 */
package com.brarelia.newsappcommon.video.captions

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.utils.IOUtils
import com.brarelia.newsappcommon.utils.NBCStringUtils

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

import okhttp3.Request

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Downloads an SRT file, adds it to the MediaPlayer as a timed-text source, and selects that track
 * once the player reports info code MEDIA_INFO_METADATA_UPDATE (802).
 */
internal class MediaPlayerCaptionsHelper(private val mediaPlayer: MediaPlayer,
                                         captionsUrl: String?,
                                         captionsView: TextView) : CaptionsHelper(captionsUrl, captionsView) {

    /**
     * One fixed path inside the app cache directory, so each download overwrites the previous
     * captions file.
     */
    private val VIDEO_CAPTIONS_FILE = D.I().context.cacheDir.path + "/video_captions.srt"
    private val client = D.I().standardHttpClient
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Download and info listener start together; the listener returns true only for the
     * metadata-update code, marking that event handled and leaving every other info code
     * unhandled.
     */
    override fun onPrepareCaptions() {
        fetchCaptionsFile()
        mediaPlayer.setOnInfoListener { mediaPlayer, what, extra ->
            NBCLog.d("VideoPlayerHelper", "ONINFO: $what, $extra")
            if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
                setCaptionTrack(mediaPlayer)
            }
            what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE
        }
    }

    override fun onEnableCaptions() {
        // A null cue is ignored, and a cue whose text is null is passed on as an empty string.
        mediaPlayer.setOnTimedTextListener { mediaPlayer, text -> if (text != null) captionsView.populateCaption(text.text ?: "") }
    }

    override fun onDisableCaptions() {
        mediaPlayer.setOnTimedTextListener(null)
    }

    private fun fetchCaptionsFile() {
        // With a null or empty URL nothing is downloaded or registered, and captionsAvailable
        // keeps its current value.
        if (captionsUrl == null || captionsUrl!!.isEmpty()) return

        rx.Completable.fromEmitter { subscriber ->
            val request = Request.Builder().url(captionsUrl).build()
            val response = client.newCall(request).execute()
            // A non-success status closes the body and goes to the error callback below, which
            // clears captionsAvailable; no file is written.
            if (!response.isSuccessful) {
                response.body()?.close()
                subscriber.onError(IOException("Captions request failed with HTTP " + response.code()))
                return@fromEmitter
            }
            val outputStream = FileOutputStream(VIDEO_CAPTIONS_FILE)

            outputStream.use {
                val reader = BufferedReader(InputStreamReader(BufferedInputStream(response.body()?.byteStream()), IOUtils.UTF8))
                reader.use { reader ->
                    var line = reader.readLine()
                    // Copies line by line with "\n" endings and collapses runs of blank lines: a
                    // blank line is written once, then every following blank line is read and
                    // skipped, so the lines "Hi", "", "", "2" are stored as "Hi\n\n2\n".
                    while (line != null) {
                        outputStream.write((line + "\n").toByteArray(IOUtils.UTF8))
                        if (NBCStringUtils.isBlank(line)) {
                            while (line != null && NBCStringUtils.isBlank(line)) // Burn all blank lines
                                line = reader.readLine()
                        } else line = reader.readLine()
                    }
                    // Set on the io thread before the player has accepted the file; the success
                    // callback clears it again if registering the source throws.
                    captionsAvailable = true
                    outputStream.flush()
                    subscriber.onCompleted()
                }
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    try {
                        // Runs on the main thread only after the file has been fully written and
                        // flushed.
                        mediaPlayer.addTimedTextSource(VIDEO_CAPTIONS_FILE, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP)
                    } catch (e: Exception) {
                        NBCLog.w("DEBUG", "Failed to load captions", e)
                        captionsAvailable = false
                    }

                    // The view is hidden and the no-captions message shown only when loading
                    // failed and the stored captions preference is on.
                    if (!captionsAvailable && prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)) {
                        showNoCaptionsMessage()
                        captionsView.visibility = View.GONE
                    }
                }, { throwable ->
                    NBCLog.w("DEBUG", "Failed to load captions", throwable)
                    captionsAvailable = false
                })
    }

    /**
     * Picks the first timed-text track the player lists. A state error while reading tracks is
     * reported as non-fatal and returns without touching captionsAvailable. Otherwise the flag
     * ends true only if selectTrack succeeded.
     */
    private fun setCaptionTrack(mediaPlayer: MediaPlayer) {
        val trackInfo: Array<MediaPlayer.TrackInfo>

        try {
            trackInfo = mediaPlayer.trackInfo
        } catch (e: java.lang.IllegalStateException) {
            D.I().crashManager.reportNonfatal(e, "setCaption:getTrackInfo")
            return
        }

        var trackIndex = -1
        for (i in trackInfo.indices) {
            if (trackInfo[i].trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                trackIndex = i
                break
            }
        }

        var trackSelected = false
        if (trackIndex >= 0) {
            try {
                mediaPlayer.selectTrack(trackIndex)
                trackSelected = true
            } catch (e: java.lang.IllegalStateException) {
                D.I().crashManager.reportNonfatal(e, "setCaption:selectTrack")
            }

        } else {
            // Having no timed-text track hides the captions view, while a failed selection leaves
            // it visible.
            captionsView.visibility = View.GONE
        }
        captionsAvailable = trackSelected
    }
}
