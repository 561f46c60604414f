// Stand-in for the Urban Airship SDK (not served here): analytics only log what they are given.
package com.urbanairship.analytics;

import android.util.Log;

import androidx.annotation.Nullable;

public class Analytics {

    public void trackScreen(@Nullable String screen) {
        Log.i("UrbanAirship", "trackScreen " + screen);
    }
}
