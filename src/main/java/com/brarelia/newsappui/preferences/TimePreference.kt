/*
 * Stores a time of day as a long of epoch milliseconds and shows it in the device's time format as
 * its summary. calendar holds the current value, and TimePreferenceDialogFragment edits it and
 * then calls persistLong, which is public for that call. Each path that changes the value also
 * resets summary so the shown text refreshes.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.content.res.TypedArray
import android.text.format.DateFormat
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.brarelia.newsappui.R
import java.util.Calendar
import java.util.GregorianCalendar

class TimePreference @JvmOverloads constructor(ctxt: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : DialogPreference(ctxt, attrs, defStyle) {

    val calendar: Calendar = GregorianCalendar()

    init {
        setPositiveButtonText(R.string.set)
        setNegativeButtonText(R.string.cancel)
    }

    private val formattedTime: String
        get() {
            return DateFormat.getTimeFormat(context).format(calendar.time)
        }

    override fun getSummary(): CharSequence? {
        return formattedTime
    }

    /**
     * The XML default is kept as a string and later parsed as a long, so a non-numeric default
     * throws NumberFormatException.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        // A saved value wins and the default is only its fallback; with no saved value, the
        // default or else the current time is used.
        val time: Long = if (restoreValue) {
            if (defaultValue == null)
                getPersistedLong(System.currentTimeMillis())
            else
                // the value is persisted as a long by persistLong
                getPersistedLong(java.lang.Long.parseLong(defaultValue as String))
        } else {
            if (defaultValue == null)
                System.currentTimeMillis()
            else
                java.lang.Long.parseLong(defaultValue as String)
        }

        calendar.timeInMillis = time
        summary = formattedTime
    }


    public override fun persistLong(time: Long): Boolean {
        calendar.timeInMillis = time
        summary = formattedTime
        return super.persistLong(time)
    }
}
