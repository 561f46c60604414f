/*
 * Answers connectivity questions through the Android connectivity service: whether an active
 * network is connected, and a readable label for a network type constant. It also declares the
 * listener that ReachabilityCallback reports to through FailureNotifier and ResponseNotifier, and
 * it keeps a copy of the given OkHttp client with redirects turned off.
 */
package com.brarelia.newsappcommon.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class ConnectivityHelper {

  /**
   * Derived from the constructor's client, so it differs from the caller's client only in redirect
   * handling.
   */
  private final OkHttpClient client;

  /**
   * Receives exactly one of three outcomes per check: an HTTP 204 reply, any other status code, or
   * an IOException from the call.
   */
  public interface InternetReachabilityListener {
    void onInternetSuccess();

    void onInternetBadResponse(int code);

    void onInternetFailed(IOException e);
  }

  public ConnectivityHelper(OkHttpClient client) {

    // newBuilder keeps the caller's client unchanged; with redirects off, a 3xx reply comes back
    // as its own status code instead of being followed.
    this.client = client.newBuilder().followRedirects(false).build();
  }

  /**
   * Returns null when the system has no connectivity service or when no network is active.
   */
  public NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return null;
    } else {
      return connectivityManager.getActiveNetworkInfo();
    }
  }

  /**
   * A null network info counts as not connected, so this returns false both when there is no
   * service and when there is no active network.
   */
  public boolean isConnected(Context context) {
    NetworkInfo networkInfo = getActiveNetworkInfo(context);
    return networkInfo != null && networkInfo.isConnected();
  }

  /**
   * Maps ConnectivityManager type constants to short labels; for example TYPE_WIFI gives "wifi",
   * and any value not listed gives "unknown network type".
   */
  public String getNetTypeStringForCode(int type) {
    if (type == ConnectivityManager.TYPE_WIFI) {
      return "wifi";
    } else if (type == ConnectivityManager.TYPE_MOBILE) {
      return "mobile";
    } else if (type == ConnectivityManager.TYPE_MOBILE_DUN) {
      return "mobile_DUN";
    } else if (type == ConnectivityManager.TYPE_MOBILE_HIPRI) {
      return "mobile_HIPRI";
    } else if (type == ConnectivityManager.TYPE_MOBILE_MMS) {
      return "mobile_MMS";
    } else if (type == ConnectivityManager.TYPE_MOBILE_SUPL) {
      return "mobile_SUPL";
    } else if (type == ConnectivityManager.TYPE_WIMAX) {
      return "wimax";
    } else if (type == ConnectivityManager.TYPE_ETHERNET) {
      return "ethernet";
    } else if (type == ConnectivityManager.TYPE_BLUETOOTH) {
      return "bluetooth";
    } else {
      return "unknown network type";
    }
  }

}
