/*
 * Captions helper whose prepare, enable and disable hooks all do nothing, so only base-class
 * behavior remains.
 */
package com.brarelia.newsappcommon.video.captions

import android.widget.TextView

internal class NoOpCaptionsHelper(captionsUrl: String?, captionsView: TextView)
    : CaptionsHelper(captionsUrl, captionsView) {

    override fun onPrepareCaptions() {
        // no-op
    }

    override fun onEnableCaptions() {
        // no-op
    }

    override fun onDisableCaptions() {
        // no-op
    }
}
