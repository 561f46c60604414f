package com.brarelia.newsappui.views

import android.content.Context
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarelia.newsappcommon.video.captions.CaptionStyler
import com.brarelia.newsappui.injection.D

class MobileCaptionStyler : CaptionStyler {
    /**
     * Starts as black and holds the last caption background color applied.
     */
    override var backgroundColor = ContextCompat.getColor(D.I().context, android.R.color.black)
    private var captioningChangeListener: CaptioningManager.CaptioningChangeListener? = null

    /**
     * Registers the listener, then applies the current font scale and style at once, since the
     * listener only reports later changes.
     */
    override fun setupCaptionStyle(captionView: TextView) {
        val captioningManager = com.brarelia.newsappcommon.injection.D.I().context
            .getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager

        // Keeps captionView in step with later changes to the system caption settings; the
        // listener of the view set up before is removed first, so one listener is kept.
        captioningChangeListener?.let { captioningManager.removeCaptioningChangeListener(it) }
        captioningChangeListener = object : CaptioningManager.CaptioningChangeListener() {
            override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) {
                // The background is kept in step with the style given to the view.
                backgroundColor = userStyle.backgroundColor
                MobileCaptionStylerKt.setCaptionStyle(captionView, userStyle)
            }

            // Changes to whether captions are enabled are ignored; only the style and font scale
            // are applied.
            override fun onEnabledChanged(enabled: Boolean) {

            }

            override fun onFontScaleChanged(fontScale: Float) {
                MobileCaptionStylerKt.setCaptionFontScale(captionView, fontScale)
            }
        }
        // The `!!` cannot fail, because the listener was assigned just above.
        captioningManager.addCaptioningChangeListener(captioningChangeListener!!)

        val fontScale = captioningManager.fontScale
        MobileCaptionStylerKt.setCaptionFontScale(captionView, fontScale)

        val style = captioningManager.userStyle
        backgroundColor = style.backgroundColor
        MobileCaptionStylerKt.setCaptionStyle(captionView, style)
    }
}
