// Stand-in for comScore Analytics (not served here / service unreachable): logs each call under tag "comScore".
package com.comscore;

import android.content.Context;
import android.util.Log;

public final class Analytics {
    static final String TAG = "comScore";
    private static final Configuration CONFIGURATION = new Configuration();

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }

    /**
     * Only logs the app name; comScore's library begins its measurement and data sending here.
     */
    public static void start(Context context) {
        Log.i(TAG, "start app=" + CONFIGURATION.getApplicationName());
    }

    public static void notifyHiddenEvent() {
        Log.i(TAG, "notifyHiddenEvent");
    }

    public static void notifyEnterForeground() {
        Log.i(TAG, "notifyEnterForeground");
    }

    public static void notifyExitForeground() {
        Log.i(TAG, "notifyExitForeground");
    }

    public static void notifyUxActive() {
        Log.i(TAG, "notifyUxActive");
    }

    public static void notifyUxInactive() {
        Log.i(TAG, "notifyUxInactive");
    }
}
