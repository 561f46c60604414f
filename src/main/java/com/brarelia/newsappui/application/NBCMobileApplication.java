/*
 * Runs the parent application setup on create, then registers the mobile module that each subclass
 * supplies through getAppModule with D.
 */
package com.brarelia.newsappui.application;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.injection.MobileAppModule;

public abstract class NBCMobileApplication extends NBCApplication {
    @Override
    abstract public MobileAppModule getAppModule();

    @Override
    public void onCreate() {
        super.onCreate();

        D.register(getAppModule());
    }
}
