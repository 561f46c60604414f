/*
 * Debug settings screen: it inflates the developer preferences, keeps each preference it finds in
 * a nullable field, and attaches click or change listeners to them. The actions clear ETags, reset
 * the model store, switch test ads or a test app config, copy the database file to external cache,
 * show the analytics debug view and copy the push channel id. `setupClicks` reads the fields that
 * `findPreferences` fills, so any preference missing from the XML is left without an action.
 * Event-bus handlers keep the ads title and the tag summary current after changes made elsewhere.
 */
package com.brarelia.newsappui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.preference.Preference

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.store.NBCSQLiteOpenHelper
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappui.R
import com.brarelia.newsappui.preferences.NBCPushTagsPreference
import com.brarelia.newsappui.views.NBCSearchView
import com.urbanairship.UAirship

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

open class DebugSettingsFragment : SettingsFragment() {
    override val title: String
        get() = "Debug"

    private var debugAds: Preference? = null
    private var resetDatabase: Preference? = null
    private var resetEtagsCache: Preference? = null
    private var loadTestAppconfig: Preference? = null
    private var saveDBPref: Preference? = null
    private var analyticsDebug: Preference? = null
    private var uaChannelId: Preference? = null
    private var uaTagsDebug: NBCPushTagsPreference? = null

    /**
     * Both are taken from the `D.I()` injector once, when the fragment object is built.
     */
    private val etagManager: EtagManager = D.I().etagManager
    private val appVals: ApplicationVals = D.I().appVals

    /**
     * Copies the model database file, under the same name, into the activity's external cache
     * directory and reports the target path in a toast; any exception is only printed.
     */
    private fun exportDatabase() {
        activity?.let {
            try {
                val path: File = activity?.externalCacheDir?.let {
                    // This `return` leaves `exportDatabase` itself, not just the lambda, so
                    // nothing is copied when the cache directory cannot be written.
                    if (!it.canWrite()) return
                    it
                } ?: return

                val db = activity?.getDatabasePath(NBCSQLiteOpenHelper.NEO_MODEL_DB_NAME)
                val save = File(path, NBCSQLiteOpenHelper.NEO_MODEL_DB_NAME)
                if (db?.exists() == true) {
                    val src = FileInputStream(db).channel
                    val dst = FileOutputStream(save).channel
                    // A single channel transfer is requested for the full source size, starting at
                    // position 0 of the destination.
                    dst.transferFrom(src, 0, src.size())
                    src.close()
                    dst.close()
                }
                Toast.makeText(activity, "Saved ${NBCSQLiteOpenHelper.NEO_MODEL_DB_NAME} to ${save.absolutePath}", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The XML must be inflated before any `findPreference` call, because each lookup searches the
     * screen that this call sets.
     */
    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.dev_preferences, rootKey)
        resetEtagsCache = findPreference(getString(R.string.pref_key_reset_etags))
        resetDatabase = findPreference(getString(R.string.pref_key_reset_database))
        debugAds = findPreference(getString(R.string.pref_debug_ads))
        loadTestAppconfig = findPreference(getString(R.string.pref_key_load_test_appconfig))
        saveDBPref = findPreference(getString(R.string.pref_key_save_db))
        analyticsDebug = findPreference(getString(R.string.pref_key_analytics_log))
        uaTagsDebug = findPreference(getString(R.string.pref_key_ua_subscribed_tags))
        uaChannelId = findPreference(getString(R.string.pref_key_ua_channelid))
    }

    override fun setupClicks() {
        setupDevClicks()
    }

    /**
     * This will update what the summary of the subscribed tags is.
     */
    fun onEventMainThread(event: PushTagManager.SubscriptionChangeEvent) {
        uaTagsDebug?.updateSummary()
    }

    fun onEventMainThread(event: NBCSearchView.UpdateAdsSetting) {
        // This is the same title choice that `setupDevClicks` makes, applied again after the ads
        // setting changes elsewhere.
        debugAds?.setTitle(if (appConfig.useTestAds) R.string.pref_title_disable_debug_ads else R.string.pref_title_enable_debug_ads)
    }

    private fun setupDevClicks() {
        resetEtagsCache?.setOnPreferenceClickListener {
                etagManager.clearEtags()
                Toast.makeText(activity, "ETags cache reset", Toast.LENGTH_SHORT).show()
                true
        }

        // Clearing ETags together with the store means that the next fetch is not limited by ETags
        // stored for data that no longer exists.
        resetDatabase?.setOnPreferenceClickListener {
            etagManager.clearEtags()
            D.I().legacyModelStore.getDangerous().reset()
            Toast.makeText(activity, "Database cleared", Toast.LENGTH_SHORT).show()
            true
        }

        debugAds?.setTitle(if (appConfig.useTestAds) R.string.pref_title_disable_debug_ads else R.string.pref_title_enable_debug_ads)
        debugAds?.setOnPreferenceClickListener { toggleTestAds(); true }

        // The cast assumes a two-state preference whose new value is a `Boolean`; returning `true`
        // lets the preference save the new value.
        loadTestAppconfig?.setOnPreferenceChangeListener { preference, newValue ->
            appConfig.loadTestAppconfig = newValue as Boolean
            // ETags are cleared before the refetch so that no stored ETag remains to make the
            // fresh config request conditional.
            etagManager.clearEtags()
            fetchAppConfig()
            true
        }

        saveDBPref?.setOnPreferenceClickListener {
            exportDatabase()
            true
        }

        analyticsDebug?.setOnPreferenceChangeListener { _, newValue ->
            val showDebugView = newValue as Boolean
            // The new state goes out on the event bus; this listener does not show or hide the
            // debug view itself.
            eventBus.post(DebugHelper.DisplayEvent(showDebugView))
            true
        }

        // The summary is read once, at setup, while the click handler reads the id again each time
        // it runs.
        uaChannelId?.summary = UAirship.shared().channel.id
        uaChannelId?.setOnPreferenceClickListener { _ ->
            activity?.getSystemService(Context.CLIPBOARD_SERVICE)?.let { clipService ->
                val clipboard = clipService as? ClipboardManager
                clipboard?.let {
                    clipboard.setPrimaryClip(ClipData.newPlainText("UAChannelId", UAirship.shared().channel.id))
                    Toast.makeText(activity, "Channel Id copied to clipboard", Toast.LENGTH_SHORT).show()
                }
            }
            true
        }
    }

    /**
     * This will toggle the test ads setting, update the preference title and clear the etags cache.
     * Then refetch the appconfig.
     */
    private fun toggleTestAds() {
        if (appConfig.useTestAds) {
            appConfig.useTestAds = false
            Toast.makeText(activity, "Test ad manifest disabled. Ads are back to normal", Toast.LENGTH_LONG).show()
            debugAds?.setTitle(R.string.pref_title_enable_debug_ads)
        } else {
            appConfig.useTestAds = true
            Toast.makeText(activity, "Ads are now using test ad manifest.", Toast.LENGTH_LONG).show()
            debugAds?.setTitle(R.string.pref_title_disable_debug_ads)
        }
        // Whichever way the setting flips, cached ETags are dropped and the config is fetched
        // again, so the ad setting applies to fresh data.
        etagManager.clearEtags()
        fetchAppConfig()
    }

    /**
     * Starts the service class that `appVals` supplies, with the manual-refresh extra set; if the
     * fragment has no activity, no service is started.
     */
    private fun fetchAppConfig() {
        val intent = Intent(activity, appVals.feedsServiceClass).apply {
            putExtra("EXTRA_REFRESH_IS_MANUAL", true)
        }
        activity?.startService(intent)
    }
}
