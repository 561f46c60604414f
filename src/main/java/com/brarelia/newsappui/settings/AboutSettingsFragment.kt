/*
 * Builds the About settings screen from an XML resource, finds eight preferences by key, and then
 * gives each one a click action, a dynamic title or summary, or hides it. setupClicks relies on
 * findPreferences having filled the fields first; while they are null, every setup step does
 * nothing because of the safe calls. Link targets come from appConfig, and three of them are open
 * properties that subclasses may override. The do-not-sell entry is also updated in a coroutine
 * once a deferred value from D.I() resolves.
 */
package com.brarelia.newsappui.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference

import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.R
import com.brarelia.newsappui.analyticssupport.NielsenActivity
import com.brarelia.newsappui.utils.ActivityStarter

import kotlinx.coroutines.launch

open class AboutSettingsFragment : SettingsFragment() {
    private var adChoices: Preference? = null
    private var privacy: Preference? = null
    /**
     * Internal rather than private, so other code in the same module can read or change this
     * preference.
     */
    internal var doNotSell: Preference? = null
    private var caNotice: Preference? = null
    private var termsOfService: Preference? = null
    private var about: Preference? = null
    private var titlePref: Preference? = null
    private var nielsen: Preference? = null

    override val title: String get() = "About"

    /**
     * Inflates the screen before any lookup, because findPreference only searches the hierarchy
     * that is already set; a key missing from the XML leaves its field null.
     */
    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.about_preferences, rootKey)
        adChoices = findPreference(getString(R.string.pref_key_ad_choices))
        privacy = findPreference(getString(R.string.pref_key_privacy))
        doNotSell = findPreference(getString(R.string.pref_key_donotsell))
        caNotice = findPreference(getString(R.string.pref_key_ca_privacy))
        termsOfService = findPreference(getString(R.string.pref_key_terms_of_service))
        titlePref = findPreference(getString(R.string.pref_key_title))
        about = findPreference(getString(R.string.pref_key_about))
        nielsen = findPreference(getString(R.string.pref_key_nielsen))
    }

    /**
     * Each setup step touches only its own preference, so the order only affects which one is
     * configured first.
     */
    override fun setupClicks() {
        setupTitlePref()
        setupAdChoicesClick()
        setupPrivacyClick()
        setupDoNotSellClick()
        setupCAClick()
        setupTOSClick()
        setupAboutClick()
        setupNielsenClick()
    }

    /**
     * These initializers run once when the fragment is constructed, so later changes to appConfig
     * do not reach these three URLs unless a subclass overrides them.
     */
    protected open val tosURL = appConfig.config.termsOfServiceURL
    protected open val privacyUrl = appConfig.config.privacyURL
    protected open val aboutUrl = appConfig.config.aboutAppURL

    /**
     * With no attached activity, pInfo stays null, and the summary then shows the literal text
     * "null" for the version name and code. With versionName 1.2 and versionCode 34 it starts
     * "version 1.2\nbuild 34".
     */
    private fun setupTitlePref() {
        titlePref?.let {
            try {
                val hostActivity: Context? = activity
                val pInfo: PackageInfo? = hostActivity?.let { ctx ->
                    ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                }
                // show the version number in the "summary" part of the pref
                titlePref?.summary = StringBuilder()
                    .append("version ")
                    .append(pInfo?.versionName)
                    .append("\nbuild ")
                    .append(pInfo?.versionCode)
                    .append(" time 2025-04-21 16:25\ntmplt ")
                    .append(D.I().templateHelpers.templateVersion)
                    .append("\ncommit ")
                    .toString()
            } catch (e: PackageManager.NameNotFoundException) {
                // On lookup failure the summary keeps whatever the XML gave it.
                NBCLog.w("DEBUG", "", e)
            }
        }
    }

    private fun setupAdChoicesClick() {
        // An empty URL hides the row instead of leaving a click with nowhere to go.
        if (appConfig.config.adChoicesURL != "") {
            adChoices?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ActivityStarter.startBrowser(activity, Uri.parse(appConfig.config.adChoicesURL))
                true
            }
        } else {
            adChoices?.isVisible = false
        }
    }

    private fun setupCAClick() {
        if (appConfig.config.caNoticeURL != "") {
            caNotice?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ActivityStarter.startBrowser(activity, Uri.parse(appConfig.config.caNoticeURL))
                true
            }
        } else {
            caNotice?.isVisible = false
        }
    }

    private fun setupDoNotSellClick() {
        // The deferred is awaited twice, but it completes only once, so the second await returns
        // the same result without suspending again. The title changes only if cookieSettingText is
        // non-null, and the icon appears only when userInUS is true.
        D.I().oneTrustManager?.let { oneTrustManagerDeferred ->
            lifecycleScope.launch {
                oneTrustManagerDeferred.await()?.cookieSettingText?.let {
                    doNotSell?.title = it
                }

                // show the ad choices icon on the "do not sell" pref when the user is in the US
                oneTrustManagerDeferred.await()?.let {
                    if (it.userInUS) {
                        doNotSell?.icon =
                            ContextCompat.getDrawable(requireContext(), R.drawable.icon_ad_choices)
                    }
                }
            }
        }

        // The listener is picked in this order: the deferred manager if present, otherwise a
        // browser link if doNotSellURL is non-empty, otherwise null. For example, no manager and
        // an empty URL gives null, which hides the row below.
        val clickListener =
            D.I().oneTrustManager?.let { oneTrustManagerDeferred ->
                Preference.OnPreferenceClickListener {
                    // The click returns true at once, and the preference center opens later, after
                    // the await finishes inside the fragment's lifecycle scope.
                    lifecycleScope.launch {
                        oneTrustManagerDeferred.await()?.showPreferenceCenter(requireActivity())
                    }
                    true
                }
            } ?: run {
                if (appConfig.config.doNotSellURL != "") {
                    Preference.OnPreferenceClickListener {
                        ActivityStarter.startBrowser(
                            activity,
                            Uri.parse(appConfig.config.doNotSellURL)
                        )
                        true
                    }
                } else {
                    null
                }
            }

        if (clickListener == null) {
            // Hide the preference if there is nothing to open
            doNotSell?.isVisible = false
        } else {
            // Otherwise attach the click listener
            doNotSell?.onPreferenceClickListener = clickListener
        }
    }

    private fun setupNielsenClick() {
        // The activity is opened from this fragment with an explicit Intent, so this row needs no
        // URL and is never hidden here.
        nielsen?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val intent = Intent(context, NielsenActivity::class.java)
            startActivity(intent)
            true
        }
    }

    /**
     * The About, privacy and terms rows are always wired up, with no empty-URL check, and they
     * read the overridable properties instead of appConfig directly.
     */
    private fun setupAboutClick() {
        about?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ActivityStarter.startBrowser(activity, Uri.parse(aboutUrl))
            true
        }
    }

    private fun setupPrivacyClick() {
        privacy?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ActivityStarter.startBrowser(activity, Uri.parse(privacyUrl))
            true
        }
    }

    private fun setupTOSClick() {
        termsOfService?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ActivityStarter.startBrowser(activity, Uri.parse(tosURL))
            true
        }
    }
}
