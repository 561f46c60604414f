/*
 * Adds a digest checkbox to the "other settings" category after the base fragment has found its
 * preferences. It is placed first in the category and is checked by default.
 */
package com.brarelia.today.fragments

import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceCategory
import com.brarelia.newsappui.settings.TabbedAppSettingsFragment
import com.brarelia.today.R

class TodaySettingsFragment : TabbedAppSettingsFragment() {

    private fun setupDigestSetting() {
        // The !! throws if the category key is absent from the inflated preferences.
        val category = findPreference<PreferenceCategory>(resources.getString(R.string.pref_key_other_settings))!!
        val setting = CheckBoxPreference(requireActivity())
        setting.key = resources.getString(R.string.pref_key_digest_setting)
        setting.title = resources.getString(R.string.pref_name_digest_setting)
        setting.order = 0
        setting.setDefaultValue(true)
        category.addPreference(setting)
    }

    override fun findPreferences(rootKey: String?) {
        super.findPreferences(rootKey)
        // This must run after super, because the category looked up here has to exist by then.
        setupDigestSetting()
    }
}
