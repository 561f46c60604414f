/*
 * Reads the CCPA string stored under the IABGPP_6_String key in default SharedPreferences and
 * checks its format. A change listener registered at construction logs each new value and runs
 * every registered callback.
 */
package com.brarelia.newsappcommon.privacy

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import kotlin.text.Regex

class CcpaString(private val context: Context) {
    private val listeners = mutableSetOf<CcpaString.() -> Unit>()

    val value: String?
        get() =
            PreferenceManager.getDefaultSharedPreferences(context).getString("IABGPP_6_String", null)

    /**
     * Only the third character is checked. For example, "1YNN" gives true, while "1YYN" or a null
     * value gives false.
     */
    val userOptedIn: Boolean
        get() = value?.getOrNull(2) == 'N'

    /**
     * Valid only as '1' followed by exactly three Y or N letters, such as "1YNY". A null value is
     * invalid.
     */
    val isValid: Boolean
        get() = value?.let(regex::matches) ?: false

    /**
     * Immediately registers a callback to [listener] that will be invoked when the received IAB CCPA
     * string originating from OneTrust is saved to SharedPreferences.
     */
    fun registerUpdateListener(listener: CcpaString.() -> Unit) {
        listeners.add(listener)
    }

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly.
     */
    private val listener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "IABGPP_6_String") {
                logCcpaString()
                for (listener in listeners) {
                    listener()
                }
            }
        }

    private fun logCcpaString() {
        if (isValid) {
            NBCLog.i("CcpaString", "CCPA String set to $value")
        } else {
            NBCLog.e("CcpaString", "CCPA String set to invalid value: $value")
        }
    }

    init {
        logCcpaString()
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(listener)
    }

    companion object {
        private val regex: Regex by lazy { """^1[YN]{3}$""".toRegex() }
    }
}
