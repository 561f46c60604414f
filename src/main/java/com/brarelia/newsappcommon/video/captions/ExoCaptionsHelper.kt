/*
 * Drives EMVideoView captions: enabling switches them on and installs a listener that writes cues
 * to the shared caption view, and disabling switches them off and removes that listener.
 */
package com.brarelia.newsappcommon.video.captions

import com.devbrackets.android.exomedia.EMVideoView
import android.widget.TextView

internal class ExoCaptionsHelper(private val videoView: EMVideoView,
                                 captionsUrl: String?,
                                 captionsView: TextView) :
        CaptionsHelper(captionsUrl, captionsView) {

    override fun onPrepareCaptions() {
    }

    override fun onDisableCaptions() {
        videoView.setCaptionsEnabled(false)
        videoView.setCaptionsListener(null)
    }

    override fun onEnableCaptions() {
        captionsAvailable = true
        videoView.setCaptionsEnabled(true)
        // Cues are joined one per line, and an empty list gives an empty string, which hides the
        // caption view.
        videoView.setCaptionsListener { list ->
            captionsView.populateCaption(list.joinToString(separator = "\n") { it.text })
        }
    }
}
