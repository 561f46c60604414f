/*
 * Sets up a main screen whose root content is a pager fragment chosen by a subclass and whose left
 * drawer holds a settings fragment. onCreate gets the pager fragment, runs the superclass setup,
 * swaps the settings fragment into the drawer and shows the pager under the tag "root". Back-stack
 * changes flatten the app bar while the pager is current, and goHome returns the pager to its
 * first page.
 */
package com.brarelia.newsappui.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.brarelia.newsappcommon.analyticssupport.TabName;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.fragments.HomePagerFragment;
import com.brarelia.newsappui.settings.TabbedAppSettingsFragment;

public abstract class TabbedMainActivity extends NBCLeftDrawerActivity {

    HomePagerFragment pagerFragment;
    AppBarLayout appBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set while the superclass's
        // onCreate runs.
        pagerFragment = getPagerFragment();
        super.onCreate(savedInstanceState);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        safelyCommit(getSupportFragmentManager().beginTransaction()
                .replace(R.id.left_drawer, getSettingsFragment(), "leftDrawer"));
        showFragment(pagerFragment, "root");
        syncStoryComponentsToOrientation(getResources().getConfiguration().orientation);
    }

    protected abstract HomePagerFragment getPagerFragment();

    protected TabbedAppSettingsFragment getSettingsFragment() {
        return new TabbedAppSettingsFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncStoryComponentsToOrientation(newConfig.orientation);
    }

    @Override
    protected void doOnDrawerOpen() {
        eventTracker.trackPageTab(TabName.ME);
        eventTracker.trackEventTabFeature(TabName.ME);
    }

    /**
     * The orientation is not read here; this only rebuilds the options menu, at creation and on
     * each configuration change.
     */
    private void syncStoryComponentsToOrientation(int orientation) {
        invalidateOptionsMenuInternal();
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // Example: with a HomePagerFragment current the elevation is 0, and with any other
        // fragment it is the header_divider dimension.
        ViewCompat.setElevation(
                appBarLayout,
                getCurrentFragment() instanceof HomePagerFragment ? 0 : getResources().getDimension(R.dimen.header_divider)
        );
    }

    @Override
    public void goHome() {
        super.goHome();
        pagerFragment.setCurrentItem(0);
    }

}
