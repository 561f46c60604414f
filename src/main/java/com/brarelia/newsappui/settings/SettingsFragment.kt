package com.brarelia.newsappui.settings

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler

import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.AppModule
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappui.activities.NBCActivity
import com.brarelia.newsappui.preferences.NBCPushTagsPreference
import com.brarelia.newsappui.preferences.NBCPushTagsPreferenceDialogFragment
import com.brarelia.newsappui.preferences.TimePreference
import com.brarelia.newsappui.preferences.TimePreferenceDialogFragment

import de.greenrobot.event.EventBus

import rx.subscriptions.CompositeSubscription

/**
 * Generic Settings Fragment Implementation, subclasses must implement appropriate
 * abstract methods to ensure supplied parameters are properly registered on the appropriate object.
 */
abstract class SettingsFragment() : PreferenceFragmentCompat() {
    init {
        // Subclasses always see non-null arguments. This must happen before the fragment is
        // attached.
        arguments = Bundle()
    }

    protected val appConfig: ApplicationConfiguration = D.I().appConfig
    protected val eventBus: EventBus = D.I().eventBus
    private val unsubscribeOnPause = CompositeSubscription()
    private val handler = Handler()

    /**
     * Subclasses can use this method to initialize tracking specific data members
     * and preference listeners.
     * @param key Optional String
     */
    protected abstract fun findPreferences(key: String?)
    /**
     * Subclasses can use this method to initialize clicks for UI elements.
     */
    protected abstract fun setupClicks()
    private var titleValue: String? = null
    /**
     * Subclasses can override this method to provide a title.
     * @return Can be null or a String
     */
    protected open val title: String?
        protected get() = titleValue

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This must run before any preference is looked up, so they read and write the app's prefs
        // file instead of the default one.
        preferenceManager.sharedPreferencesName = AppModule.PREFS_FILE_NAME
        findPreferences(rootKey)
        setupClicks()
    }

    /**
     * EventBus register() throws if the class has no onEvent method, so this empty subscriber must
     * stay.
     */
    fun onEventMainThread(fragment: SettingsFragment) { /* EventBus needs a subscriber method for register(). */
    }

    override fun onPause() {
        super.onPause()
        // A CompositeSubscription stays unsubscribed, so anything added to it after the first
        // pause is unsubscribed at once.
        unsubscribeOnPause.unsubscribe()
        eventBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // With a null title, the action bar header is left unchanged.
        if (title != null && activity is NBCActivity) {
            (activity as NBCActivity).setActionBarHeaderToText(title)
        }
        eventBus.register(this)
    }

    override fun setDivider(divider: Drawable?) {
        // The divider is always removed, whatever drawable is passed.
        super.setDivider(null) //we don't want a divider in this case
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // here we create a new instance of our custom dialog fragment
        // to display each time such a preference is clicked
        val f: androidx.preference.PreferenceDialogFragmentCompat?
        if (preference is TimePreference) {
            f = TimePreferenceDialogFragment()
            val b = Bundle(1)
            // The dialog reads "key" and finds the preference through the target fragment set
            // below.
            b.putString("key", preference.getKey())
            f.arguments = b
        } else if (preference is NBCPushTagsPreference) {
            f = NBCPushTagsPreferenceDialogFragment()
            val b = Bundle(1)
            b.putString("key", preference.getKey())
            f.arguments = b
        } else {
            f = null
        }
        if (f != null) {
            f.setTargetFragment(this, 0)
            f.show(this.requireFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG")
        } else {
            // Other preference types get the default dialogs.
            super.onDisplayPreferenceDialog(preference)
        }
    }
}
