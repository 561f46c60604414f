/*
 * Keeps the fragment's notification, quiet-time and quiet-time window preferences in step with the
 * Urban Airship push manager. Call findPreferences first: it binds the four lateinit preferences,
 * links their enabled states and copies the push manager's values into them. onResume then
 * installs listeners that send later edits to the push manager and call the overridable hooks.
 * onPause removes the shared-preference listener. onCreate offers a dialog that leads to the
 * system app settings when the app's notifications are blocked.
 */
package com.brarelia.newsappui.settings

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappui.R
import com.brarelia.newsappui.preferences.TimePreference
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager

open class NotificationsSettingsHelper
/**
 * Constructor.
 * @param fragment the preference fragment whose notification preferences are managed
 */ (private val fragment: PreferenceFragmentCompat) {
    private val pushManager: PushManager
    private val eventTracker: AnalyticsEventTracker
    private lateinit var notifications: CheckBoxPreference
    private lateinit var quietTime: CheckBoxPreference
    private lateinit var quietTimeStart: TimePreference
    private lateinit var quietTimeEnd: TimePreference
    // Kept so onPause can unregister the same instance; SharedPreferences holds listeners only
    // weakly, so without this field the listener could be collected.
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    // Runs after the push manager has been updated; an override replaces the analytics tracking
    // unless it calls super.
    protected open fun doOnNotificationPrefChange(enabled: Boolean) {
        if (enabled) {
            eventTracker.trackEventEnableNotifications()
        } else {
            eventTracker.trackEventDisableNotifications()
        }
    }

    protected open fun doOnQuietTimePrefChange(enabled: Boolean) {
        if (enabled) {
            eventTracker.trackEventEnableQuietTime()
        } else {
            eventTracker.trackEventDisableQuietTime()
        }
    }

    // Runs after the push manager gets a new quiet-time window; it does nothing by default.
    protected open fun doOnQuietTimeIntervalChange() {}
    // Must run before onResume, because the listeners read these lateinit fields; with !!, a
    // missing key fails here with a NullPointerException.
    fun findPreferences() {
        notifications = fragment.findPreference<CheckBoxPreference>(fragment.getString(R.string.pref_key_notifications))!!
        quietTime = fragment.findPreference<CheckBoxPreference>(fragment.getString(R.string.pref_key_quiet_time))!!
        quietTimeStart = fragment.findPreference<TimePreference>(fragment.getString(R.string.pref_key_quiet_time_start))!!
        quietTimeEnd = fragment.findPreference<TimePreference>(fragment.getString(R.string.pref_key_quiet_time_end))!!
        // Start and end can only be edited while notifications and quiet time are both checked,
        // since each dependent is disabled while the preference it depends on is unchecked.
        quietTime.dependency = notifications.key
        quietTimeStart.dependency = quietTime.key
        quietTimeEnd.dependency = quietTime.key
        syncPushManagerPrefs()
    }

    private fun syncPushManagerPrefs() {
        notifications.isChecked = pushManager.userNotificationsEnabled
        quietTime.isChecked = pushManager.isQuietTimeEnabled
        val quietTimeInterval = pushManager.quietTimeInterval
        // With no interval, the time preferences keep their stored values; index 0 is the start
        // and index 1 the end, stored as epoch milliseconds.
        if (quietTimeInterval != null) {
            quietTimeStart.persistLong(quietTimeInterval[0].time)
            quietTimeEnd.persistLong(quietTimeInterval[1].time)
        }
    }

    fun onCreate() {
        // if notifications are turned off, offer to open the app settings screen for giving notification permissions
        val notificationManager = NotificationManagerCompat.from(fragment.requireActivity())
        if (!notificationManager.areNotificationsEnabled()) {
            val alertDialogBuilder = AlertDialog.Builder(fragment.activity)
            alertDialogBuilder.setMessage(fragment.resources.getString(R.string.notification_system_settings))
                    .setNegativeButton(fragment.resources.getString(R.string.close)
                    ) { dialog, id -> dialog.cancel() }
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + fragment.context?.packageName)
            // A null here means no activity handles the intent or the context is gone, so the
            // dialog shows only the Close button.
            val info: ComponentName? = fragment.context?.packageManager?.let { intent.resolveActivity(it) }
            if (info != null) {
                alertDialogBuilder.setPositiveButton(fragment.resources.getString(R.string.action_settings)
                ) { dialog, id ->
                    try {
                        fragment.startActivity(intent)
                        eventTracker.trackEventSystemNotifications()
                    } catch (ex: Exception) {
                        // A failed launch is reported instead of crashing the screen, and the
                        // analytics event is skipped because it comes after startActivity.
                        D.I().crashManager.reportNonfatal(ex, "onCreate:appSystemSettingsClick")
                    }
                }
            }
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }
    }

    fun onResume() {
        setPreferenceChangedListener()
    }

    fun onPause() {
        fragment.preferenceScreen.sharedPreferences
                ?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    private fun setPreferenceChangedListener() {
        // Only the two checkbox keys are handled; the start and end times go through the change
        // listener below. A missing boolean reads as true.
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            val notificationsKey = notifications.key
            val quietTimeKey = quietTime.key
            if (key == notificationsKey) {
                val notificationsEnabled = prefs.getBoolean(key, true)
                pushManager.userNotificationsEnabled = notificationsEnabled
                doOnNotificationPrefChange(notificationsEnabled)
            } else if (key == quietTimeKey) {
                val quietTimeEnabled = prefs.getBoolean(key, true)
                pushManager.isQuietTimeEnabled = quietTimeEnabled
                doOnQuietTimePrefChange(quietTimeEnabled)
            }
        }
        // Posting defers registration until after the current main-thread task, so changes made
        // before then never reach the listener.
        Handler(Looper.getMainLooper())
                .post { fragment.preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(preferenceListener) }

        // Prefs for quiet time start/end.
        val listener = Preference.OnPreferenceChangeListener { preference, newValue ->
            val startDate = quietTimeStart.calendar.time
            val endDate = quietTimeEnd.calendar.time
            pushManager.setQuietTimeInterval(startDate, endDate)
            doOnQuietTimeIntervalChange()
            true
        }
        quietTimeStart.onPreferenceChangeListener = listener
        quietTimeEnd.onPreferenceChangeListener = listener
    }

    // Both collaborators are fetched once, when the helper is built.
    init {
        eventTracker = D.I().eventTracker
        pushManager = UAirship.shared().pushManager
    }
}
