/*
 * Runs app-wide startup when Android creates the application: it registers the subclass's module
 * with D, then starts the ad-id load, the managers, a security provider update, debug tooling,
 * optional push screen tracking, Stetho and Moat. Subclasses supply the module through
 * getAppModule and may override isUnitTesting, setupMoat or updateSecurityProvider. The module is
 * registered before any D.I() call in onCreate.
 */
package com.brarelia.newsappcommon.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.security.ProviderInstaller;
import com.moat.analytics.mobile.nbx.MoatAnalytics;
import com.moat.analytics.mobile.nbx.MoatOptions;
import com.brarelia.newsappcommon.StethoWrapper;
import com.brarelia.newsappcommon.injection.AppModule;
import com.brarelia.newsappcommon.injection.D;
import com.urbanairship.UAirship;

/**
 * Class manages app level initialization and dependency injection
 */
@SuppressWarnings({"EmptyMethod"})
public abstract class NBCApplication extends MultiDexApplication {
  public int runningActivities = 0;

  // Supplied by each concrete application; onCreate calls it twice, once for D.register and again
  // to read its app values.
  protected abstract AppModule getAppModule();
  public abstract boolean isAmazonFlavor();
  
  // Default false; the value is passed on to StethoWrapper.initialize.
  protected boolean isUnitTesting() {
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    D.register(getAppModule());
    D.I().getAdIdHelper().rxLoadPlayDeviceAdvertisingId();
    
    D.I().getOneTrustManager();

    // Register all lifecycle handlers
    D.I().getFabricManager().register();
    D.I().getCrashManager().register();

    updateSecurityProvider();

    // Reached only in debug mode, so the argument below is true here; a RuntimeException from
    // WebView is reported as nonfatal instead of aborting startup.
    if (D.I().isDebugMode()) {
      D.I().getDebugHelper().register();
      try {
        WebView.setWebContentsDebuggingEnabled(D.I().isDebugMode());
      } catch (RuntimeException e) {
        D.I().getCrashManager().reportNonfatal(e, "setWebContentDebuggingEnabled");
      }
    }

    // Screen tracking is installed only when the app values enable Urban Airship push; each
    // activity start reports its simple class name, e.g. a MainActivity start tracks
    // "MainActivity".
    if (getAppModule().getAppVals().usesUrbanAirshipPush()) {
      registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
          UAirship.shared().getAnalytics().trackScreen(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
      });
    }

    new StethoWrapper().initialize(this, isUnitTesting());

    setupMoat();
  }

  // Logging follows debug mode and location services stay disabled; protected so a subclass can
  // replace this step.
  protected void setupMoat() {
    MoatOptions options = new MoatOptions();
    options.loggingEnabled = D.I().isDebugMode();
    options.disableLocationServices = true;
    MoatAnalytics.getInstance().start(options, this);
  }

  // The update runs asynchronously and both outcomes are ignored, so startup continues whether or
  // not the install succeeds.
  protected void updateSecurityProvider() {
    // Update security provider
    ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
      @Override
      public void onProviderInstalled() {
        // Provider is up-to-date, app can make secure network calls.
      }

      @Override
      public void onProviderInstallFailed(int errorCode, Intent intent) {
        // Provider is not up-to-date, requests are made with the older provider
      }
    });
  }
}
