// Stand-in for the ExoMedia fork (not served here): the device checks the checked-in EMCompatUtil asks.
package com.devbrackets.android.exomedia.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public final class EMDeviceUtil {
    private EMDeviceUtil() {
    }

    /** The stand-in keeps no list of non-compliant devices, so every device counts as compliant. */
    public static boolean isDeviceCTSCompliant() {
        return true;
    }

    public static boolean isDeviceTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
