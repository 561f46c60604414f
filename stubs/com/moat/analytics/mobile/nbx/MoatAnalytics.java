// Stand-in for Moat analytics (not served here / service unreachable): start() only logs under tag "Moat".
package com.moat.analytics.mobile.nbx;

import android.app.Application;
import android.util.Log;

public class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public void start(MoatOptions options, Application application) {
        Log.i("Moat", "start loggingEnabled=" + options.loggingEnabled
                + " disableLocationServices=" + options.disableLocationServices);
    }
}
