/*
 * Abstract base activity that forwards lifecycle, options-menu and action-bar work to one
 * BaseActivityHelper, so subclasses share that behaviour. The helper is created in onCreate unless
 * a subclass assigned one first, and every other method dereferences it, so none of them may run
 * before onCreate. The model-load callbacks are empty hooks for subclasses to override. The
 * hardware menu key is turned into a press of the overflow menu item of the menu the helper holds.
 */
package com.brarelia.newsappcommon.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.utils.BaseActivityHelper;
import com.brarelia.newsappcommon.views.IAnimatedLogo;

public abstract class NBCActivity extends ActionBarActivity {
    protected IAnimatedLogo animatedLogo;

    /**
     * Shared by all delegating methods below; left as is in onCreate if a subclass has already set
     * it, otherwise created there with this activity.
     */
    protected BaseActivityHelper baseActivityHelper;

    /*
    * Overridden by subclasses to configure the animated logo.
    * */
    protected void setupAnimatedLogo() {

    }

    public NBCActivity() {
    }

    // !-- Data Model Load Event Listeners
    public void onModelLastLoadComplete() {
    }

    public void onModelFirstLoadComplete(String name) {
    }

    public void onModelPriorityOneLoadComplete() {
    }

    public void onModelLoadComplete(String name, int sectionId) {
    }

    public void onModelLoadError(String name) {
    }

    public void onModelLoadNewItems(String name) {
    }

    public void onModelLoadBegin() {
    }

    /**
     * Calls super first so the activity is initialised before the helper runs its own onCreate
     * step.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (baseActivityHelper == null) {
            baseActivityHelper = new BaseActivityHelper(this);
        }

        baseActivityHelper.onCreate();
    }

    /**
     * Each lifecycle method calls super before the helper, keeping the framework's order ahead of
     * the helper's work.
     */
    protected void onStart() {
        super.onStart();
        baseActivityHelper.onStart();
    }

    protected void onResume() {
        super.onResume();
        baseActivityHelper.onResume();
    }

    protected void onPause() {
        super.onPause();
        baseActivityHelper.onPause();
    }

    protected void onStop() {
        super.onStop();
        baseActivityHelper.onStop();
    }

    /**
     * Does not call super; the menu shown and the return value come entirely from the helper.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return baseActivityHelper.onCreateOptionsMenu(menu);
    }

    /**
     * The super result is discarded; only the helper's answer decides whether the menu is shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return baseActivityHelper.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return baseActivityHelper.onOptionsItemSelected(item);
    }

    /**
     * Only a menu-key release is consumed, by returning true after opening the overflow item, so
     * the framework's default menu-key handling does not run; every other key falls through to
     * super.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    pressOverflowButton();
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * No-op while the helper holds no menu; otherwise fires the overflow item's action as if it
     * had been tapped, with no flags.
     */
    protected void pressOverflowButton() {
        if (baseActivityHelper.getMainMenu() != null) {
            baseActivityHelper.getMainMenu().performIdentifierAction(R.id.menu_overflow, 0);
        }
    }

    /**
     * Same pattern as pressOverflowButton, but targets the settings item.
     */
    protected void pressAppInfoMenuButton() {
        if (baseActivityHelper.getMainMenu() != null) {
            baseActivityHelper.getMainMenu().performIdentifierAction(R.id.menu_settings, 0);
        }
    }

    protected void findDeviceWidthAndHeight() {
        baseActivityHelper.findDeviceWidthAndHeight();
    }

    public Menu getMainMenu() {
        return baseActivityHelper.getMainMenu();
    }

    protected void setMainMenu(Menu mainMenu) {
        baseActivityHelper.setMainMenu(mainMenu);
    }

    protected void setActionBarTitleFromSectionId(int sectionMenuId, boolean ignoreVisibilityChange) {
        baseActivityHelper.setActionBarTitleFromSectionId(sectionMenuId, ignoreVisibilityChange);
    }

    /**
     * Each action-bar method fetches the helper's action-bar helper on every call rather than
     * caching it.
     */
    protected void setActionBarTitle(String title, boolean ignoreVisibilityChange) {
        baseActivityHelper.getActionBarHelper().setActionBarTitle(title, ignoreVisibilityChange);
    }

    protected void setActionBarUpdatingVisibility(int visibility, boolean animate) {
        baseActivityHelper.getActionBarHelper().setActionBarUpdatingVisibility(visibility, animate);
    }

    protected void forceHideActionBarUpdating(boolean forceHide) {
        baseActivityHelper.getActionBarHelper().forceHideUpdating(forceHide);
    }

    protected void enableActionBarHome() {
        baseActivityHelper.getActionBarHelper().enableUpAffordance();
    }

    protected void disableActionBarHome() {
        baseActivityHelper.getActionBarHelper().disableUpAffordance();
    }

    protected void setActionBarTouchListener(View.OnTouchListener onTouchListener) {
        baseActivityHelper.getActionBarHelper().setActionBarTouch(onTouchListener);
    }

    protected void setTitleClick(View.OnClickListener onClickListener) {
        baseActivityHelper.getActionBarHelper().setTitleClick(onClickListener);
    }

    protected void setActionBarTitleVisibilty(int visibility) {
        baseActivityHelper.getActionBarHelper().setActionBarTitleVisibility(visibility);
    }

    protected void hideActionBar() {
        baseActivityHelper.getActionBarHelper().hide();
    }

    protected void showActionBar() {
        baseActivityHelper.getActionBarHelper().show();
    }

    protected void setActionBarIconVisibility(boolean visible) {
        baseActivityHelper.getActionBarHelper().setActionBarIconVisibility(visible);
    }

    protected boolean isActionBarVisible() {
        return baseActivityHelper.getActionBarHelper().isActionBarShowing();
    }

    protected void setActionBarIcon(int iconResourceId) {
        baseActivityHelper.getActionBarHelper().setActionBarIcon(iconResourceId);
    }

}
