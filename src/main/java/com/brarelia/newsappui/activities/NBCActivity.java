/*
 * Abstract base for the app's activities. It takes shared services from the D.I() container when
 * constructed and forwards each lifecycle step to a BaseActivityHelper. onCreate records the
 * requested orientation, calls the subclass's setContentView, then runs the helper, so subclasses
 * can find views right after super.onCreate. Rx subscriptions live until onDestroy through
 * untilDestroy, or from onResume to the next onPause or onSaveInstanceState through
 * untilPauseOrSaveInstance. Between onStart and onStop the activity is a sticky EventBus
 * subscriber.
 */
package com.brarelia.newsappui.activities;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.chromecast.CastManager;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.model.api.LegacyApiManager;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.store.LegacyModelStore;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.application.NBCMobileApplication;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.ActionBarHelper;
import com.brarelia.newsappui.utils.BaseActivityHelper;
import com.brarelia.newsappui.utils.MobileBuildTypeVals;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public abstract class NBCActivity extends AppCompatActivity {

    /**
     * Taken from the helper so this class, its subclasses and the helper share one action bar
     * controller.
     */
    public final ActionBarHelper actionBarHelper;
    protected final MobileBuildTypeVals buildTypeVals;
    protected final ApplicationConfiguration appConfig;
    protected final SharedPreferences prefs;
    protected final LegacyApiManager apiManager;
    protected final CastManager castManager;
    protected final ApplicationVals appVals;
    protected final NBCMobileApplication application;
    protected final AnalyticsEventTracker eventTracker;
    protected final LegacyModelStore modelStore;
    protected final CrashManager crashManager;
    protected final EventBus eventBus;
    protected final BaseActivityHelper baseActivityHelper;
    /**
     * Orientation requested when onCreate ran, restored by setDefaultOrientation on large layouts
     * or in multi-window.
     */
    protected int defaultUserOrientation;
    /**
     * Shown as the title for the search pseudo-section; null until a subclass sets it.
     */
    protected String currentQuery = null;

    /**
     * Never replaced, so once onDestroy unsubscribes it, any later add unsubscribes the new
     * subscription at once, as RxJava composites do.
     */
    private final CompositeSubscription unsubscribeOnDestroy = new CompositeSubscription();
    private CompositeSubscription unsubscribeOnPauseOrSaveInstance;

    /**
     * Runs before onCreate, so services come from the container at instantiation rather than
     * through the Activity context.
     */
    public NBCActivity() {
        super();
        this.eventBus = D.I().getEventBus();
        this.modelStore = D.I().getLegacyModelStore();
        this.appVals = D.I().getAppVals();
        this.buildTypeVals = D.I().getBuildTypeVals();
        this.application = D.I().getMobileApplication();
        this.eventTracker = D.I().getEventTracker();
        this.appConfig = D.I().getAppConfig();
        this.prefs = D.I().getSharedPreferences();
        this.apiManager = D.I().getLegacyApiManager();
        this.castManager = D.I().getCastManager();
        this.crashManager = D.I().getCrashManager();
        this.baseActivityHelper = new BaseActivityHelper(this, eventTracker,
                D.I().getApplication(), appVals, eventBus, crashManager, castManager);
        this.actionBarHelper = baseActivityHelper.getActionBarHelper();
        // Starts out unsubscribed; onResume replaces it with a live one
        unsubscribeOnPauseOrSaveInstance = new CompositeSubscription();
        // While it is unsubscribed, anything passed to untilPauseOrSaveInstance before the first
        // onResume is cancelled immediately.
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
    }

    protected void hideActionBar() {
        actionBarHelper.hide();
    }

    protected boolean isActionBarVisible() {
        return actionBarHelper.isActionBarShowing();
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Captured before any subclass changes orientation, so setDefaultOrientation can return to
        // it.
        defaultUserOrientation = getRequestedOrientation();
        // The subclass inflates its layout and sets its toolbar here, before the helper's
        // onCreate.
        setContentView();
        baseActivityHelper.onCreate();
    }

    @Override
    protected void onDestroy() {
        // Both composites are released before the helper and the framework tear down.
        unsubscribeOnDestroy.unsubscribe();
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
        baseActivityHelper.onDestroy();
        super.onDestroy();
    }

    /** Overriding this is optional. */
    public void onEventMainThread(NBCActivity activity) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes this activity; any other item is reported unhandled with false.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels everything added through untilPauseOrSaveInstance since the last onResume.
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
        baseActivityHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh composite each time, because an unsubscribed one cannot hold new subscriptions.
        unsubscribeOnPauseOrSaveInstance = new CompositeSubscription();
        baseActivityHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also cancels on a state save, which Android can perform without destroying the activity.
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration also delivers the latest sticky event of each handled type right
        // away.
        eventBus.registerSticky(this);
        baseActivityHelper.onStart();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, mirroring registration after super.onStart.
        eventBus.unregister(this);
        baseActivityHelper.onStop();
        super.onStop();
    }

    protected void setActionBarHeaderToBlank() {
        actionBarHelper.setActionBarHeaderToBlank();
    }

    /** Replaces the actionbar header with the passed in resource id (to an image such as a logo) */
    public void setActionBarHeaderToLogo(int imageResId) {
        actionBarHelper.setActionBarHeaderToLogo(imageResId);
    }

    public  void setActionBarHeaderToText(String title) {
        // A null title is shown as an empty header.
        actionBarHelper.setActionBarHeaderToTitle(title != null ? title : "");
    }

    public void setActionBarTextColor(int color) {
        actionBarHelper.setActionBarTextColor(color);
    }

    public abstract void setContentView();

    protected void setDefaultOrientation() {
        // Portrait is forced only on non-large layouts outside multi-window, and the SDK check
        // avoids calling isInMultiWindowMode before API 24. Otherwise the orientation captured in
        // onCreate returns; for example, a layout with isLargeLayout true gets
        // defaultUserOrientation.
        setRequestedOrientation(!getResources().getBoolean(R.bool.isLargeLayout)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode())
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : defaultUserOrientation);
    }


    public void setFullscreenState(Configuration configuration) {
        // Portrait or multi-window leaves fullscreen; landscape in a single window enters it.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
            setFullscreenState(false);
        } else {
            setFullscreenState(true);
        }
    }

    public void setFullscreenState(boolean isFullscreen) {
        if (isFullscreen) {
            // Does nothing if FLAG_FULLSCREEN is already set. Otherwise it clears the
            // force-not-fullscreen flag first, so the two flags are not set together.
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // Mirror of the branch above for leaving fullscreen.
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) == 0) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Registers the toolbar with the helper and hides the framework title, since the header is
        // set through the helper.
        actionBarHelper.setCustomToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    protected void setTitleClick(View.OnClickListener listener) {
        actionBarHelper.setTitleClick(listener);
    }

    protected void showActionBar() {
        actionBarHelper.show();
    }

    public Observable<String> titleForSectionId(String sectionId) {
        // Pseudo-section ids resolve locally: saved and history map to string resources, and
        // search maps to currentQuery, which may emit null.
        if ("XXXsaved".equals(sectionId)) {
            return Observable.just(getString(R.string.saved_item_title));
        } else if ("XXXhistory".equals(sectionId)) {
            return Observable.just(getString(R.string.history_item_title));
        } else if ("XXXsearch".equals(sectionId)) {
            return Observable.just(currentQuery);
        }
        // Any other id is treated as a feed id, and each feed the store emits is mapped to its
        // title.
        return modelStore.feedById(sectionId).map(new Func1<Feed, String>() {
            @Override
            public String call(Feed feed) {
                return feed.getTitle();
            }
        });
    }

    /**
     * Final so subclasses cannot change how subscriptions are bound to the activity's lifetime.
     */
    protected final void untilDestroy(Subscription subscription) {
        unsubscribeOnDestroy.add(subscription);
    }

    protected final void untilPauseOrSaveInstance(Subscription subscription) {
        unsubscribeOnPauseOrSaveInstance.add(subscription);
    }
}
