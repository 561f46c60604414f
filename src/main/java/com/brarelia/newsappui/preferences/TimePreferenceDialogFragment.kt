/*
 * Edits a TimePreference's hour and minute with a TimePicker that serves as the whole dialog view.
 * onCreateDialogView builds the picker, onBindDialogView loads it from the preference's calendar,
 * and onDialogClosed writes the choice back.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.view.View
import android.widget.TimePicker
import androidx.preference.PreferenceDialogFragmentCompat
import java.util.Calendar

/**
 * Dialog fragment for picking the time of a [TimePreference].
 */
class TimePreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    internal lateinit var timePicker: TimePicker

    override fun onBindDialogView(v: View) {
        super.onBindDialogView(v)
        val pref = preference as TimePreference
        timePicker.currentHour = pref.calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = pref.calendar.get(Calendar.MINUTE)
    }

    override fun onCreateDialogView(context: Context): View {
        timePicker = TimePicker(context)
        return timePicker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val pref = preference as TimePreference
            val calendar = pref.calendar
            // Only the hour (0-23) and the minute change, and the calendar's date and seconds stay
            // as they were, so the stored millis keep that date.
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.currentHour)
            calendar.set(Calendar.MINUTE, timePicker.currentMinute)
            // persistLong stores the new millis and refreshes the summary only when the listener
            // accepts them.
            if (pref.callChangeListener(calendar.timeInMillis)) {
                pref.persistLong(calendar.timeInMillis)
            }
        }
    }
}
