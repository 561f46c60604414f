// Stand-in for the Urban Airship SDK (not served here): the take-off point and the shared instance with its push manager, channel, config and analytics.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

/**
 * One instance per process, made by {@link #takeOff}. Take-off runs on the calling thread and
 * calls the ready callback before it returns; then the channel reports its creation.
 */
public class UAirship {

    public static final String TAG = "UrbanAirship";

    /** Told once take-off has finished. */
    public interface OnReadyCallback {
        void onAirshipReady(@NonNull UAirship airship);
    }

    private static final Object LOCK = new Object();
    private static volatile UAirship sharedAirship;

    private final Context applicationContext;
    private final AirshipConfigOptions airshipConfigOptions;
    private final PushManager pushManager;
    private final AirshipChannel channel;
    private final Analytics analytics = new Analytics();

    private UAirship(@NonNull Context context, @NonNull AirshipConfigOptions options) {
        applicationContext = context;
        airshipConfigOptions = options;
        pushManager = new PushManager(context);
        channel = new AirshipChannel();
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    /** The instance made by take-off; throws IllegalStateException before take-off. */
    @NonNull
    public static UAirship shared() {
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("UAirship.shared() called before takeOff");
        }
        return airship;
    }

    /**
     * Makes the shared instance (default options when {@code options} is null), calls
     * {@code readyCallback} and lets the channel report its creation. A second take-off is ignored.
     */
    public static void takeOff(@NonNull Application application, @Nullable AirshipConfigOptions options,
                               @Nullable OnReadyCallback readyCallback) {
        UAirship airship;
        synchronized (LOCK) {
            if (sharedAirship != null) {
                Log.w(TAG, "takeOff: already flying, ignored");
                return;
            }
            if (options == null) {
                options = new AirshipConfigOptions.Builder().build();
            }
            airship = new UAirship(application.getApplicationContext(), options);
            sharedAirship = airship;
        }
        Log.i(TAG, "takeOff: inProduction=" + options.inProduction + ", channel " + airship.channel.getId());
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
        airship.channel.reportCreated();
    }

    /** Drops the shared instance and all its state (used between tests). */
    public static void land() {
        synchronized (LOCK) {
            sharedAirship = null;
        }
        Log.i(TAG, "land");
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }

    @NonNull
    public AirshipConfigOptions getAirshipConfigOptions() {
        return airshipConfigOptions;
    }

    @NonNull
    public PushManager getPushManager() {
        return pushManager;
    }

    @NonNull
    public AirshipChannel getChannel() {
        return channel;
    }

    @NonNull
    public Analytics getAnalytics() {
        return analytics;
    }
}
