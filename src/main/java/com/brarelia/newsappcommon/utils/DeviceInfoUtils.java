/*
 * Static helpers that build version, device and user-agent strings from the package manager, Build
 * fields and system properties. Lookups that fail are logged or reported, and the helpers return
 * partial or empty text instead of throwing.
 */
package com.brarelia.newsappcommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;

public class DeviceInfoUtils {

  public static String getAppVersion(Context context) {
    // Starts with the full app name. If the package lookup fails, the name alone is returned, for
    // example "Name" instead of "Name, version 1.2 (34)".
    StringBuilder appVersion = new StringBuilder(D.I().getAppVals().getFullappname());
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      appVersion.append(", version ").append(packageInfo.versionName).append(" (").append(packageInfo.versionCode)
          .append(")");
    } catch (PackageManager.NameNotFoundException e) {
      NBCLog.w("DEBUG", "", e);
    }

    return appVersion.toString();
  }

  public static String getBrowserUserAgent() {
    String ua = "";
    try {
      // Asks the WebView settings for its default agent. Any exception is reported and an empty
      // string is returned.
      ua = WebSettings.getDefaultUserAgent(D.I().getContext());
    } catch (Exception e) {
      D.I().getCrashManager().reportNonfatal(e, "DeviceInfoUtils:getUserAgent");
    }

    return ua;
  }

  public static String getUserAgent() {
    // Returns the http.agent system property, which can be null when the property is unset.
    return System.getProperty("http.agent");
  }

  public static String getUserAgentWithAppInfo() {
    Context context = D.I().getContext();

    // Builds a string like "AppName/34 (Android-13, Pixel 7)". If the package lookup fails, the
    // "/versionCode" part is left out.
    StringBuilder userAgent = new StringBuilder(context.getString(R.string.app_name));
    try {
      final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      userAgent.append("/").append(packageInfo.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      NBCLog.w("DEBUG", "", e);
    }

    userAgent.append(" (Android-").append(getOSVersion()).append(", ").append(Build.MODEL).append(")");

    return userAgent.toString();
  }

  public static String getOSVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getDeviceName() {
    return Build.BRAND + " " + Build.MODEL;
  }

  public static String getBuildInfo() {
    return "commit ";
  }

  public static Boolean isAmazonDevice() {
    // Compares the manufacturer ignoring case, and returns a boxed Boolean.
    return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
  }
}
