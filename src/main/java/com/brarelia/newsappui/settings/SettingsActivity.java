/*
 * Hosts one settings screen, chosen on first creation from the settingType extra: notification,
 * about, debug, or the general list for any other value or when there are no extras. On a
 * recreated activity nothing is added, leaving the fragment manager's restored fragment in place.
 * Phones are locked to portrait, while layouts flagged as large keep free rotation.
 */
package com.brarelia.newsappui.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCActivity;

public class SettingsActivity extends NBCActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isLargeLayout)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing here after a restore would throw away the restored fragment and its state.
        if (savedInstanceState != null) {
            // The fragment manager restores the shown settings fragment itself.
        } else if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("settingType") == SettingType.NOTIFICATION_SETTINGS.ordinal()) {
                transaction.replace(R.id.settings_content, new NotificationSettingsFragment()).commit();
            } else if (getIntent().getExtras().getInt("settingType") == SettingType.ABOUT_SETTINGS.ordinal()) {
                transaction.replace(R.id.settings_content, getAboutSettingsFragment()).commit();
            } else if (getIntent().getExtras().getInt("settingType") == SettingType.DEBUG_SETTINGS.ordinal()) {
                transaction.replace(R.id.settings_content, new DebugSettingsFragment()).commit();
            } else {
                // A missing settingType key reads as 0, the GENERAL_SETTINGS ordinal, so that case
                // also ends here.
                transaction.replace(R.id.settings_content, new GeneralSettingsFragment()).commit();
            }
        } else {
            transaction.replace(R.id.settings_content, new GeneralSettingsFragment()).commit();
        }

        // Runs on every creation, including recreation after a restore.
        eventTracker.trackEventMenuOpenSettings();
        //set the title color (which by default takes the android primary color)
        setActionBarTextColor(ContextCompat.getColor(this, R.color.settings_text));
    }

    /**
     * Override point so a subclass can supply its own about screen.
     */
    protected AboutSettingsFragment getAboutSettingsFragment(){
        return new AboutSettingsFragment();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_settings);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
    }
}
