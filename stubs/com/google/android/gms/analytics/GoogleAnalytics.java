// Stand-in for Google Analytics v4 (service unreachable): logs under tag "GA" and hands out trackers.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Unlike the real library, dispatches nothing: the reports and dispatchLocalHits only log under
 * tag GA, and getInstance ignores its context.
 */
public class GoogleAnalytics {
    static final String TAG = "GA";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "newTracker " + trackingId);
        return new Tracker(trackingId);
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.i(TAG, "setLocalDispatchPeriod " + seconds);
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "reportActivityStart " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "reportActivityStop " + activity.getClass().getSimpleName());
    }

    public void dispatchLocalHits() {
        Log.i(TAG, "dispatchLocalHits");
    }
}
