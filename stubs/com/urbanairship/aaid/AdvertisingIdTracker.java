// Stand-in for the Urban Airship SDK (not served here): the advertising-id tracking switch, kept in memory.
package com.urbanairship.aaid;

import android.util.Log;

import androidx.annotation.NonNull;

public class AdvertisingIdTracker {

    private static final AdvertisingIdTracker INSTANCE = new AdvertisingIdTracker();

    private volatile boolean enabled;

    @NonNull
    public static AdvertisingIdTracker shared() {
        return INSTANCE;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Log.i("UrbanAirship", "AdvertisingIdTracker enabled=" + enabled);
    }
}
