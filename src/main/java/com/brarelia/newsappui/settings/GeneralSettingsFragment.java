/*
 * Builds the main settings list from the preferences resource and wires each entry to its action.
 * The debug preferences are added when the module reports debug mode or the stored debug flag is
 * set. Every setup step skips a preference that the loaded resources do not define. The about,
 * debug and notification entries open getSettingsClass() with a settingType extra holding a
 * SettingType ordinal, which SettingsActivity reads to pick the fragment to show.
 */
package com.brarelia.newsappui.settings;

import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.ActivityStarter;

public class GeneralSettingsFragment extends SettingsFragment {
    private Preference rateApp;
    private Preference sendFeedback;
    private Preference shareApp;
    protected Preference launchAbout;
    private Preference launchNotifications;
    private Preference launchDebug;

    @Override
    protected void findPreferences(String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // The stored debug flag defaults to false when it has never been written, so outside debug
        // mode the debug entries appear only after that preference is set to true.
        if (D.I().isDebugMode() || D.I().getSharedPreferences().getBoolean(getString(R.string.pref_key_enable_debug), false)) {
            addPreferencesFromResource(R.xml.debug_preference);
        }

        rateApp = findPreference(getString(R.string.pref_key_rate_app));
        shareApp = findPreference(getString(R.string.pref_key_share_app));
        sendFeedback = findPreference(getString(R.string.pref_key_send_feedback));
        launchNotifications = findPreference(getString(R.string.pref_key_launch_notifications));
        launchAbout = findPreference(getString(R.string.pref_key_launch_about));
        launchDebug = findPreference(getString(R.string.pref_key_launch_debug));
    }

    @Override
    protected void setupClicks() {
        setupRateClick();
        setupFeedbackClick();
        setupShareAppClick();
        setupAboutClick();
        setupNotificationClick();
        setupDebugClick();
    }

    /**
     * Override point so a subclass can send the about, debug and notification entries to a
     * different activity; the extras still use the settingType key.
     */
    protected Class getSettingsClass() {
        return SettingsActivity.class;
    }

    protected void setupAboutClick() {
        if (launchAbout != null) {
            Bundle bundle = new Bundle();
            // Passing the ordinal ties the extra to the enum's declaration order, which
            // SettingsActivity matches with the same ordinal() comparisons.
            bundle.putInt("settingType", SettingType.ABOUT_SETTINGS.ordinal());
            launchAbout.setIntent(ActivityStarter.getNewActivityIntent(getActivity(), getSettingsClass(), bundle));
        }
    }

    private void setupDebugClick() {
        if (launchDebug != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("settingType", SettingType.DEBUG_SETTINGS.ordinal());
            launchDebug.setIntent(ActivityStarter.getNewActivityIntent(getActivity(), getSettingsClass(), bundle));
        }
    }

    private void setupFeedbackClick() {
        if (sendFeedback != null) {
            // The preference carries the intent itself, so the preference framework starts the
            // feedback email when the entry is tapped and no listener is needed.
            sendFeedback.setIntent(ActivityStarter.getFeedbackEmailIntent(getActivity()));
        }
    }

    private void setupNotificationClick() {
        if (launchNotifications != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("settingType", SettingType.NOTIFICATION_SETTINGS.ordinal());
            launchNotifications.setIntent(ActivityStarter.getNewActivityIntent(getActivity(),
                    getSettingsClass(), bundle));

            launchNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    D.I().getEventTracker().trackEventOpenNotificationSettingsFromMenu();
                    // Returning false leaves the click unhandled, so after the event is tracked
                    // the framework still starts the intent set above.
                    return false;
                }
            });
        }
    }

    private void setupRateClick() {
        if (rateApp != null) {
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The rate entry has no intent, so the configured app store address is opened
                    // here, and returning true marks the click as handled.
                    ActivityStarter.startExternalBrowser(getActivity(), Uri.parse(getAppConfig().getAppstoreUrl()));
                    return true;
                }
            });
        }
    }

    private void setupShareAppClick() {
        if (shareApp != null) {
            shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ActivityStarter.startShareAppEmailIntent(getActivity());
                    return true;
                }
            });
        }
    }

    @Override
    protected String getTitle() {
        return "Settings";
    }

}
