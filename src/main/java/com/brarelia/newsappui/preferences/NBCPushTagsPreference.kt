/*
 * Shows the current push tags as a summary and opens a dialog for editing them. The summary is
 * read live from PushTagManager each time, not kept as stored text, and the dialog fragment fills
 * its field from tagsAsString.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

/**
 * a preference for getting/setting push tags.
 */
class NBCPushTagsPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : DialogPreference(context, attrs) {

    // Injected
    private val pushTagManager: PushTagManager = D.I().pushTagManager

    init {
        dialogLayoutResource = R.layout.dialog_preference
        setPositiveButtonText(R.string.set)
        setNegativeButtonText(R.string.cancel)
    }

    override fun getSummary(): CharSequence? {
        return tagsAsString
    }

    val tagsAsString: String
        get() {
            // joinToString uses ", " as its separator, so tags {a, b} read "a, b", and an empty
            // set gives an empty string.
            return pushTagManager.tags.joinToString()
        }

    fun updateSummary() {
        summary = tagsAsString
    }

}
