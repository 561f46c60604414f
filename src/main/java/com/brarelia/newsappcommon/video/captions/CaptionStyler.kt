package com.brarelia.newsappcommon.video.captions

import android.widget.TextView

/**
 * Styles the captions view of a player.
 */
interface CaptionStyler {
    /**
     * Background color drawn behind caption text.
     */
    val backgroundColor: Int

    fun setupCaptionStyle(captionView: TextView)
}
