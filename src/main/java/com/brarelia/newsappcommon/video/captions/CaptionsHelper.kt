/*
 * Shares caption handling between players: captionsHelperFor picks a MediaPlayer, EMVideoView or
 * no-op helper, and each subclass supplies the prepare, enable and disable hooks. The on/off
 * choice lives in shared preferences. Each write through enabled saves it, runs the matching hook,
 * clears the text when disabling, and passes the value to the cast manager when one exists.
 * Callers run prepareCaptions first, use refreshCaptions to reapply the saved choice and style,
 * and use toggleCaptions to flip it.
 */
package com.brarelia.newsappcommon.video.captions

import android.media.MediaPlayer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.devbrackets.android.exomedia.EMVideoView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D

@JvmField
val VIDEO_CAPTIONS_PREF = "VideoCaptionsEnabled"

// picks the captions implementation matching the player in use
fun captionsHelperFor(captionsUrl: String?, player: MediaPlayer?, videoView: View,
                      captionsView: TextView): CaptionsHelper =
        if (player != null) MediaPlayerCaptionsHelper(player, captionsUrl, captionsView)
        else if (videoView is EMVideoView) ExoCaptionsHelper(videoView, captionsUrl, captionsView)
        else NoOpCaptionsHelper(captionsUrl, captionsView)

abstract class CaptionsHelper(protected val captionsUrl: String?,
                              protected val captionsView: TextView) {

    protected val prefs = D.I().sharedPreferences
    private val resources = D.I().resources
    private val eventTracker = D.I().eventTracker
    private val eventBus = D.I().eventBus
    private val captionStyler = D.I().captionStyler
    private val castManager = D.I().castManager
    private val extraWsPattern = "[ ]{2,}".toRegex()
    protected var captionsAvailable = false

    protected var enabled: Boolean
        get() = prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)
        set(value) {
            val editor = prefs.edit()
            editor.putBoolean(VIDEO_CAPTIONS_PREF, value)
            editor.apply()
            if (value) {
                onEnableCaptions()
            } else {
                handleCaptionsDisabled()
            }
            castManager?.setCaptionsEnabled(value)
        }

    private fun handleCaptionsDisabled() {
        onDisableCaptions()
        captionsView.populateCaption("")
    }

    abstract fun onPrepareCaptions()
    abstract fun onEnableCaptions()
    abstract fun onDisableCaptions()

    protected fun TextView.populateCaption(caption: String) {
        // An empty caption hides the view instead of showing a blank background strip.
        if (TextUtils.isEmpty(caption)) {
            visibility = View.GONE
        } else {
            // Runs of two or more spaces collapse to one, so "a   b" becomes "a b"; tabs and
            // newlines are kept.
            val cleaned = caption.replace(extraWsPattern, " ")
            val spaned = SpannableString(cleaned)
            spaned.setSpan(
                    BackgroundColorSpan(D.I().captionStyler.backgroundColor),
                    0, cleaned.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setText(spaned)
            visibility = View.VISIBLE
        }
    }

    fun prepareCaptions() {
        onPrepareCaptions()
        refreshCaptions()
    }

    fun refreshCaptions() {
        // Writing enabled even when the value is unchanged reruns the enable or disable hook, so a
        // freshly prepared player picks up the saved choice.
        enabled = prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)
        captionStyler.setupCaptionStyle(captionsView)
    }

    protected fun showNoCaptionsMessage() {
        Toast.makeText(D.I().context, R.string.no_video_captions, Toast.LENGTH_LONG).show()
    }

    fun toggleCaptions() {
        enabled = !enabled
    }
}
