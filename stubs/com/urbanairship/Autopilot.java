// Stand-in for the Urban Airship SDK (not served here): runs the autopilot class named in the manifest meta-data.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Subclasses supply the config options; a subclass that also implements
 * {@link UAirship.OnReadyCallback} is called back once take-off has finished.
 */
public class Autopilot {

    /** The application meta-data key that names the Autopilot subclass. */
    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    /**
     * Reads the autopilot class name from the application's meta-data, makes an instance with its
     * no-argument constructor and takes off with its options. Does nothing when already flying;
     * logs and returns when the meta-data or the class is missing.
     */
    public static synchronized void automaticTakeOff(@NonNull Application application) {
        if (UAirship.isFlying()) {
            return;
        }
        String className = null;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                className = info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(UAirship.TAG, "automaticTakeOff: no application info", e);
            return;
        }
        if (className == null || className.isEmpty()) {
            Log.e(UAirship.TAG, "automaticTakeOff: no " + AUTOPILOT_MANIFEST_KEY + " meta-data");
            return;
        }
        Autopilot autopilot;
        try {
            autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(UAirship.TAG, "automaticTakeOff: cannot create autopilot " + className, e);
            return;
        }
        // Called from Application.onCreate, which is the regular (not early) take-off point.
        boolean early = autopilot.allowEarlyTakeOff(application);
        Log.i(UAirship.TAG, "automaticTakeOff: " + className + " (early take-off allowed: " + early + ")");
        AirshipConfigOptions options = autopilot.createAirshipConfigOptions(application);
        UAirship.takeOff(application, options,
                autopilot instanceof UAirship.OnReadyCallback ? (UAirship.OnReadyCallback) autopilot : null);
    }

    public boolean allowEarlyTakeOff(@NonNull Context context) {
        return true;
    }

    /** Null means default options. */
    @Nullable
    public AirshipConfigOptions createAirshipConfigOptions(@NonNull Context context) {
        return null;
    }
}
