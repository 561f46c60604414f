/*
 * Sets up the application: after the base class's onCreate it registers the app module with D,
 * then starts Urban Airship through Autopilot only when the module's app values report that Urban
 * Airship push is in use.
 */
package com.brarelia.today.application;

import com.brarelia.newsappui.application.NBCMobileApplication;
import com.brarelia.today.injection.D;
import com.brarelia.today.injection.TodayAppModule;
import com.urbanairship.Autopilot;

public class TodayApplication extends NBCMobileApplication {

    private final TodayAppModule appModule = new TodayAppModule(this);

    @Override
    public boolean isAmazonFlavor() {
        return false;
    }

    @Override
    public TodayAppModule getAppModule() {
        return appModule;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        D.register(getAppModule());

        if (D.I().getAppVals().usesUrbanAirshipPush()) {
            Autopilot.automaticTakeOff(this);
        }
    }
}
