/*
 * Decides Exo support: false on non-CTS-compliant devices not made by Amazon, otherwise the
 * inverse of forceVideoView.
 */
package com.devbrackets.android.exomedia.util;

import android.content.Context;
import android.os.Build;

public abstract class EMCompatUtil
{
  /**
   * Setting this true makes supportsExo return false on every device.
   */
  public static boolean forceVideoView = false;
  
  public static boolean supportsExo(Context context)
  {
    if (!EMDeviceUtil.isDeviceCTSCompliant())
    {
      if (!Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
        return false;
      }
      EMDeviceUtil.isDeviceTV(context);
    }
    return !forceVideoView;
  }
}
