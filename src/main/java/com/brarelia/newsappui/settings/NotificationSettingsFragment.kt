/*
 * Notification settings screen that hands preference lookup and its lifecycle work to
 * `NotificationsSettingsHelper`, calling it after each `super` lifecycle call. `onStart` records
 * the notification tab view. When autopilot takes off, the screen is detached and attached again
 * so that the list is rebuilt.
 */
package com.brarelia.newsappui.settings

import android.os.Bundle

import com.brarelia.newsappcommon.analyticssupport.TabName
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.push.NBCAutopilot
import com.brarelia.newsappui.R

class NotificationSettingsFragment : SettingsFragment() {
    override val title: String
        get() = "Notifications"

    class PushTagChangeEvent

    /**
     * The helper is built during field initialisation with a reference to this fragment, before
     * `onCreate` runs.
     */
    private val settingsHelper = NotificationsSettingsHelper(this)
    private val eventTracker = D.I().eventTracker

    override fun findPreferences(rootKey: String?) {
        // This must come before the helper's lookup, since the helper can only find preferences on
        // a screen that has already been set.
        setPreferencesFromResource(R.xml.notification_preferences, rootKey)
        settingsHelper.findPreferences()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsHelper.onCreate()
    }

    override fun onPause() {
        super.onPause()
        settingsHelper.onPause()
    }

    override fun onResume() {
        super.onResume()
        settingsHelper.onResume()
    }

    override fun onStart() {
        super.onStart()
        eventTracker.trackPageTab(TabName.NOTIFICATION)
    }

    override fun setupClicks() {
    }

    /**
     * Handles the autopilot take-off event by reattaching the preference screen so that
     * the list is redrawn.
     */
    fun onEventMainThread(event: NBCAutopilot.TakeOffEvent) {
        val screen = preferenceScreen
        // Going through `null` is needed because assigning the same screen object again is ignored
        // as no change, so the list would not be rebound.
        preferenceScreen = null
        preferenceScreen = screen
    }
}
