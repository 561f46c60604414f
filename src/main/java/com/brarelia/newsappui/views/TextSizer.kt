/*
 * Stores a text zoom percentage in shared preferences and pushes changes to registered listeners.
 * Listeners are held weakly, so one that is never removed is not kept alive by this class.
 * addListener delivers the current size at once, and saveTextSize notifies before writing. On
 * construction, a stored size that is not a multiple of 10 is rounded so the 10-point steps stay
 * aligned.
 */
package com.brarelia.newsappui.views

import android.content.SharedPreferences
import android.content.res.Resources
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.R
import java.util.Collections
import java.util.WeakHashMap

/**
 * Global text size adjuster, sends messages when the text size changes
 */
class TextSizer(private val prefs: SharedPreferences, resources: Resources) {
    interface Listener {
        fun sizeChanged(textSize: Int)
    }

    // listeners are held weakly
    private val resizerSets: MutableSet<Listener?> = Collections.newSetFromMap(WeakHashMap(100))
    private val prefKeyTitle: String

    init {
        prefKeyTitle = resources.getString(R.string.pref_key_text_size_tile)
        // round a stored size to a multiple of 10
        val textSize = textSize
        // A stored 95 becomes round(9.5) × 10 = 100, and 84 becomes 80.
        if (textSize % 10 != 0) {
            prefs.edit().putInt(prefKeyTitle, (Math.round(textSize / 10.0) * 10).toInt()).apply()
        }
        // The set was just created and is empty here, so this notifies no one.
        post(this.textSize)
    }

    private fun post(textSize: Int) {
        for (sizer in resizerSets) {
            sizer?.sizeChanged(textSize)
        }
    }

    fun addListener(sizer: Listener) {
        resizerSets.add(sizer)
        sizer.sizeChanged(textSize)
    }

    fun dumpSets() {
        // Logs as an error any listeners still registered.
        val size = resizerSets.size
        if (size > 0) {
            NBCLog.e("TextSizer", "Still listening: $size")
        }
    }

    val textSize: Int
        get() = prefs.getInt(prefKeyTitle, 100)

    fun removeListener(sizer: Listener): Boolean {
        return resizerSets.remove(sizer)
    }

    fun saveTextSize(textSize: Int) {
        // Listeners receive the argument directly; reading textSize afterwards returns it as well,
        // since apply updates the in-memory preferences immediately.
        post(textSize)
        prefs.edit().putInt(prefKeyTitle, textSize).apply()
    }
}
