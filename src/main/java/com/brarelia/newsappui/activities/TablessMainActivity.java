/*
 * Hosts a left menu fragment chosen by a subclass, shown either as a slide-out drawer or in a
 * fixed side container. onCreate adds the menu fragment to the drawer and leaves the root content
 * to the subclass. On each resume and configuration change, syncDrawerToOrientation closes the
 * drawer, sets its lock mode and moves the menu view into the container for the current mode.
 * invalidateOptionsMenu also updates the menu's selection from the fragment tagged "front".
 */
package com.brarelia.newsappui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.fragments.NBCNavFragment;
import com.brarelia.newsappui.fragments.TabletDrawerFragment;
import com.brarelia.newsappui.utils.ActivityStarter;

public abstract class TablessMainActivity extends NBCLeftDrawerActivity {

    private TabletDrawerFragment leftFragment;

    private ViewGroup leftMenuFixedContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //The content-specific fragment
        leftFragment = getLeftDrawerFragment();
        // leftFragment is set before the superclass setup runs so the field is ready for the
        // transaction below.
        super.onCreate(savedInstanceState);
        leftMenuFixedContainer = (ViewGroup) findViewById(R.id.fixed_left_menu_container);

        safelyCommit(getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.left_drawer, leftFragment, "leftDrawer"));

        showRootFragment();
    }

    protected abstract void showRootFragment();

    @Override
    protected void onResume() {
        super.onResume();
        // Synced here as well as on configuration change, because the fragment's view may not
        // exist yet in onCreate; a null view is skipped in the sync.
        syncDrawerToOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();

        // Make sure that the left menu only shows the correct selection
        NBCNavFragment nbcNavFragment = (NBCNavFragment) getSupportFragmentManager()
                .findFragmentByTag("front");
        // When no fragment has the tag "front", the menu's current selection is left unchanged.
        if (nbcNavFragment != null) {
            leftFragment.setSelected(nbcNavFragment.getPrimarySectionId());
        }
    }

    @Override
    protected void openSettings() {
        // Open settings
        ActivityStarter.startSettings(this);
    }

    protected abstract TabletDrawerFragment getLeftDrawerFragment();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncDrawerToOrientation(newConfig.orientation);
    }

    private void syncDrawerToOrientation(int orientation) {
        View leftMenuView = leftFragment.getView();
        // The drawer is closed first so it is not left open when it is locked closed below.
        closeLeftDrawer(false);
        final ViewGroup currentMenuContainer;
        final ViewGroup previousMenuContainer;
        // Example: in landscape with a fixed menu the drawer is locked closed, the fixed container
        // is shown and the menu moves out of leftDrawer. In portrait the drawer is unlocked, the
        // fixed container is hidden and the menu moves back.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && shouldUseFixedMenuInLandscape()) {
            drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            );
            currentMenuContainer = leftMenuFixedContainer;
            previousMenuContainer = leftDrawer;
            currentMenuContainer.setVisibility(View.VISIBLE);
        } else {
            drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED
            );
            currentMenuContainer = leftDrawer;
            previousMenuContainer = leftMenuFixedContainer;
            previousMenuContainer.setVisibility(View.GONE);
        }

        // Move the menu view into the container matching the current mode
        if (leftMenuView != null && leftMenuView.getParent() != currentMenuContainer) {
            // The view must leave its old parent before addView, since Android throws if a view
            // that already has a parent is added to another.
            previousMenuContainer.removeView(leftMenuView);
            currentMenuContainer.addView(leftMenuView);
        }
    }

    /**
     * Returns a flag indicating if the left menu in landscape mode should take a static position or
     * scroll with the content.
     */
    protected abstract boolean shouldUseFixedMenuInLandscape();
}
