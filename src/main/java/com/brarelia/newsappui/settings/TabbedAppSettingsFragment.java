/*
 * Extends the general settings list with navigation entries for home, history, saved items, search
 * and font size, each forwarding a tap to the hosting left drawer activity. The entries are looked
 * up and wired inside findPreferences, right after the parent's lookups. Unlike the parent's
 * entries these are not null checked, so the preferences resource must define all five keys. On
 * each resume the icons of the whole preference tree are tinted in a task posted to the view.
 */
package com.brarelia.newsappui.settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.brarelia.newsappcommon.image.ImageUtilsKt;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCLeftDrawerActivity;

public class TabbedAppSettingsFragment extends GeneralSettingsFragment {

    private Preference home;
    private Preference historyPref;
    private Preference saved;
    private Preference search;
    private Preference fontSize;

    @Override
    protected void findPreferences(String rootKey) {
        super.findPreferences(rootKey);

        home = findPreference(getResources().getString(R.string.pref_key_home));
        historyPref = findPreference(getResources().getString(R.string.pref_key_history));
        saved = findPreference(getResources().getString(R.string.pref_key_saved));
        search = findPreference(getResources().getString(R.string.pref_key_search));
        fontSize = findPreference(getResources().getString(R.string.pref_key_launch_font_sizer));

        setupSaved();
        setupHistory();
        setupHome();
        setupSearch();
        setupFontSize();
    }

    private void setupFontSize() {
        fontSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().showTextSizer();
                return true;
            }
        });
    }

    private void setupHistory() {

        historyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The history and saved entries differ only in the section id passed to
                // showFrontUserInitiated.
                getNBCActivity().showFrontUserInitiated("XXXhistory");
                return true;
            }
        });
    }

    private void setupHome() {
        home.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().goHome();
                return true;
            }
        });
    }

    private void setupSaved() {

        saved.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().showFrontUserInitiated("XXXsaved");
                return true;
            }
        });
    }

    private void setupSearch() {
        search.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getNBCActivity().showSearch();
                return true;
            }
        });
    }

    /**
     * Casts without a check, so this fragment may only be attached to an NBCLeftDrawerActivity;
     * any other host throws ClassCastException on the first tap.
     */
    protected NBCLeftDrawerActivity getNBCActivity() {
        return (NBCLeftDrawerActivity) getActivity();
    }

    @Override
    protected String getTitle() {
        //no title of its own
        return null;
    }

    /**
     * when the fragment resumes re-tint the preference icons
     */
    @Override
    public void onResume() {
        super.onResume();

        // getView is null when the fragment has no view, and in that case no tint is applied.
        if (getView() != null) {
            // Posting defers tinting to a later pass of the main loop, after the resume has
            // completed.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    tintIcons(getPreferenceScreen());
                }
            });
        }
    }

    /**
     * Walks the tree depth first, so a group's children are tinted before the group's own icon.
     */
    private void tintIcons(PreferenceGroup preferenceGroup) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                tintIcons((PreferenceGroup) preference);
            }

            // isAdded guards getResources, which needs an attached fragment, because the posted
            // task can run after the fragment has been detached.
            if (isAdded()) {
                ImageUtilsKt.tintDrawable(preference.getIcon(), getResources().getColor(R.color.settings_tint));
            }


        }
    }
}
