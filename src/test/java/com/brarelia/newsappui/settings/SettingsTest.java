/*
 * Drives the settings screens through the UI. Each test launches to a filled cover list, then
 * either reaches a settings screen from the left drawer or starts the debug screen directly, and
 * taps preference rows as a user would. The helpers build on each other: tap maps a preference key
 * to its row and clicks it. open taps, waits for a new activity with a resumed settings fragment
 * and checks its settingType extra. dialog waits for the preference dialog fragment, and pickTime
 * uses tap and dialog to set a time. Results are checked where the settings land: shared
 * preferences, the push manager, started intents, the server's request log and the channel tags.
 */
package com.brarelia.newsappui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.analyticssupport.NielsenActivity;
import com.brarelia.today.activities.TodayTabbedActivity;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import contentservice.Content;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Settings from the start: the drawer, notifications, about, debug. */
@RunWith(AppRunner.class)
public class SettingsTest {

    /**
     * One host per test instance; launch, current, runUntil and step all go through it, so every
     * helper sees the same foreground activity.
     */
    private final AppHost host = new AppHost();

    /**
     * Waits first for the tabbed main activity, then up to 60 seconds for its list to be filled,
     * so each test starts from a loaded cover.
     */
    private Activity launch() throws Exception {
        host.launch(() -> host.current() instanceof TodayTabbedActivity);
        host.runUntil(() -> Views.filledList(host.current()) != null, 60000);
        return host.current();
    }

    /**
     * With a tag, looks the fragment up by tag, which is how the drawer ("leftDrawer") is found;
     * with null, takes the fragment in the settings_content container, where a settings activity
     * holds its screen. A missing fragment gives null, and a fragment that is not a preference
     * screen makes the cast throw.
     */
    private static PreferenceFragmentCompat screen(Activity a, String tag) {
        FragmentActivity f = (FragmentActivity) a;
        return (PreferenceFragmentCompat) (tag != null ? f.getSupportFragmentManager().findFragmentByTag(tag)
                : f.getSupportFragmentManager().findFragmentById(R.id.settings_content));
    }

    /** Taps the preference's row in the list, as a user would. */
    private void tap(PreferenceFragmentCompat f, int keyRes) throws Exception {
        RecyclerView list = f.getListView();
        // The adapter is cast to the position callback to map the key string to a row; a negative
        // position means the list has no such preference, and the assertion then reports the key
        // as its message.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(f.getString(keyRes));
        assertTrue(f.getString(keyRes), pos >= 0);
        // Scrolling does not bind the row at once, so the wait runs up to 5 seconds until a view
        // holder exists at that position; clicking earlier would dereference null.
        list.scrollToPosition(pos);
        host.runUntil(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private Activity open(PreferenceFragmentCompat f, int keyRes, int settingType) throws Exception {
        // The current activity is captured before the tap so the wait can tell a newly started
        // activity from the one already shown.
        Activity from = host.current();
        tap(f, keyRes);
        // Besides a new activity, the wait also needs its settings fragment to be resumed, up to
        // 10 seconds, so callers can read the screen right away.
        host.runUntil(() -> host.current() != from && screen(host.current(), null) != null
                && screen(host.current(), null).isResumed(), 10000);
        // A missing extra reads as 0, the ordinal of the first SettingType constant.
        assertEquals(settingType, host.current().getIntent().getIntExtra("settingType", 0));
        return host.current();
    }

    /** The dialog a preference opened. */
    private Dialog dialog(Activity a) throws Exception {
        // Preference dialogs are shown as a DialogFragment under this fixed tag; the wait covers
        // the fragment transaction that shows it after the tap.
        host.runUntil(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(
                "android.support.v7.preference.PreferenceFragment.DIALOG") != null, 5000);
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(
                "android.support.v7.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    /**
     * Finds the first TimePicker in the dialog's window, sets hour (0 to 23) and minute, confirms
     * with the positive button, then runs the app for 100 ms so the resulting write lands before
     * the caller asserts.
     */
    private void pickTime(Activity a, PreferenceFragmentCompat f, int keyRes, int hour, int minute) throws Exception {
        tap(f, keyRes);
        Dialog d = dialog(a);
        TimePicker picker = Views.find(d.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(100);
    }

    /**
     * Returns {hour of day, minute} in the default time zone, so a Date at 23:30 local gives {23,
     * 30}; day and seconds are ignored, which lets tests compare only what the picker set.
     */
    private static int[] hm(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return new int[]{c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    @Test
    public void drawerEntriesDoWhatTheySay() throws Exception {
        Activity main = launch();
        PreferenceFragmentCompat drawer = screen(main, "leftDrawer");
        // The drawer must be the today app's own settings fragment, because later steps look up
        // that app's digest key in it.
        assertTrue(drawer instanceof com.brarelia.today.fragments.TodaySettingsFragment);
        // no debug entry in a build that is not debuggable
        assertEquals(null, drawer.findPreference(drawer.getString(R.string.pref_key_launch_debug)));

        tap(drawer, R.string.pref_key_send_feedback);
        // peekNextStartedActivity leaves the intent in the started list; the feedback row must
        // start a SENDTO intent whose data is just mailto:.
        Intent mail = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        host.step();
        tap(drawer, R.string.pref_key_rate_app);
        // Only the prefix is checked, so anything after the app id may vary.
        assertTrue(shadowOf(host.app).peekNextStartedActivity().getDataString()
                .startsWith("https://play.example/store/apps/details?id=com.brarelia.today"));
        host.step();

        String digestKey = main.getString(com.brarelia.today.R.string.pref_key_digest_setting);
        // The digest box starts checked; one tap must uncheck it and write false under the same
        // key. The read uses a default of true, so a value that was never written fails the check.
        assertTrue(((CheckBoxPreference) drawer.findPreference(digestKey)).isChecked());
        tap(drawer, com.brarelia.today.R.string.pref_key_digest_setting);
        assertFalse(D.I().getSharedPreferences().getBoolean(digestKey, true));

        // Ends by opening the notifications screen, which also asserts the NOTIFICATION_SETTINGS
        // ordinal in the started intent.
        open(drawer, R.string.pref_key_launch_notifications, SettingType.NOTIFICATION_SETTINGS.ordinal());
    }

    @Test
    public void quietTimeOverMidnightIsKeptInPushManagerAndReadBack() throws Exception {
        Activity main = launch();
        PushManager push = UAirship.shared().getPushManager();
        // push takes off with notifications and quiet time on (their defaults)
        host.runUntil(() -> push.getUserNotificationsEnabled() && push.isQuietTimeEnabled(), 20000);
        Activity s = open(screen(main, "leftDrawer"), R.string.pref_key_launch_notifications, SettingType.NOTIFICATION_SETTINGS.ordinal());
        PreferenceFragmentCompat f = screen(s, null);
        pickTime(s, f, R.string.pref_key_quiet_time_start, 23, 30);
        pickTime(s, f, R.string.pref_key_quiet_time_end, 6, 15);   // ends before it starts: over midnight
        // The end, 06:15, is earlier in the day than the start, 23:30, yet both are kept as
        // picked. Index 0 of the interval is the start and index 1 the end, so hm reads back 23,
        // 30 and 6, 15.
        assertEquals(23, hm(push.getQuietTimeInterval()[0])[0]);
        assertEquals(30, hm(push.getQuietTimeInterval()[0])[1]);
        assertEquals(6, hm(push.getQuietTimeInterval()[1])[0]);
        assertEquals(15, hm(push.getQuietTimeInterval()[1])[1]);
        // Tapping the quiet-time box switches it off; the 100 ms run lets the change reach the
        // push manager.
        tap(f, R.string.pref_key_quiet_time);
        host.runFor(100);
        assertFalse(push.isQuietTimeEnabled());

        // Finishing and reopening the screen checks that it reads state back: the box stays
        // unchecked, and the times show in 12-hour form, 23:30 as 11:30 PM and 06:15 as 6:15 AM.
        s.finish();
        host.runUntil(() -> host.current() == main, 5000);
        Activity again = open(screen(main, "leftDrawer"), R.string.pref_key_launch_notifications, SettingType.NOTIFICATION_SETTINGS.ordinal());
        PreferenceFragmentCompat g = screen(again, null);
        assertFalse(((CheckBoxPreference) g.findPreference(g.getString(R.string.pref_key_quiet_time))).isChecked());
        assertTrue(Views.texts(again.getWindow().getDecorView()).containsAll(java.util.List.of("11:30 PM", "6:15 AM")));
    }

    @Test
    public void aboutShowsVersionAndOpensLinksAndNielsen() throws Exception {
        Activity main = launch();
        Activity s = open(screen(main, "leftDrawer"), R.string.pref_key_launch_about, SettingType.ABOUT_SETTINGS.ordinal());
        PreferenceFragmentCompat f = screen(s, null);
        // String.valueOf turns a null summary into "null", so a missing version fails the check
        // instead of throwing.
        assertTrue(String.valueOf(f.findPreference(f.getString(R.string.pref_key_title)).getSummary()).startsWith("version 1"));
        tap(f, R.string.pref_key_terms_of_service);
        // The terms row must open a link built from the content server's base URL plus the legal
        // terms path.
        assertTrue(shadowOf(host.app).peekNextStartedActivity().getDataString()
                .startsWith(Content.server().baseUrl() + "/legal/terms"));
        host.step();
        tap(f, R.string.pref_key_nielsen);
        // The last row must bring its own activity to the foreground within 10 seconds; reaching
        // it is the whole check.
        host.runUntil(() -> host.current() instanceof NielsenActivity, 10000);
    }

    @Test
    public void debugTestConfigSwitchesTierAndTagsEditorIgnoresEmptyTags() throws Exception {
        Activity main = launch();
        // The first test shows the drawer has no debug entry in this build, so the debug screen is
        // started directly with the DEBUG_SETTINGS ordinal as settingType.
        Intent debug = new Intent(main, SettingsActivity.class).putExtra("settingType", SettingType.DEBUG_SETTINGS.ordinal());
        Activity s = host.start(debug, () -> screen(host.current(), null) != null);
        PreferenceFragmentCompat f = screen(s, null);

        // The tap must switch the config endpoint to a test path at once, and a fetch of that path
        // must then show up in the server log within 20 seconds.
        tap(f, R.string.pref_key_load_test_appconfig);
        assertTrue(D.I().getAppConfig().getAppConfigEndpoint("today", "android").contains("/test/"));
        host.runUntil(() -> Content.server().requestLog().stream().anyMatch(r -> r.contains("/config/today-android/test/")), 20000);

        tap(f, R.string.pref_key_ua_subscribed_tags);
        Dialog d = dialog(s);
        // The text has empty entries between and after the commas; the expected tag set requires
        // blanks to be dropped and names trimmed.
        Views.find(d.getWindow().getDecorView(), EditText.class).setText("breaking_news, , morning_digest, ");
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(100);
        // Set equality means the channel must hold exactly these two tags and no others.
        assertEquals(Set.of("breaking_news", "morning_digest"), UAirship.shared().getChannel().getTags());
    }
}
