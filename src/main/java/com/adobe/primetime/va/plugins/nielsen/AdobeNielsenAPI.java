/*
 * Wraps one process-wide AppSdk held in static fields. configure must run first: it keeps the app
 * info map, turns it into a JSON string and builds the AppSdk with the lazily created singleton as
 * its event notifier. Until then optOutUrlString returns null and userOptOut returns false. SDK
 * events arrive at onAppSdkEvent and are forwarded to whatever notifier setNielsenAppNotifier last
 * stored.
 */
package com.adobe.primetime.va.plugins.nielsen;

import android.content.Context;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeNielsenAPI implements IAppNotifier
{
  private static Map _appInfo;
  private static AdobeNielsenAPI _instance;
  private static IAppNotifier _nielsenAppNotifier;
  private static AppSdk _nielsenAppSDK;
  
  /**
   * Returns null for a null map or for one that yields no entries. A key whose value put rejects
   * is logged and skipped, so a map of a to 1 gives a one-entry JSON object string.
   */
  static String buildJSONString(Map map)
  {
    if (map == null) {
      return null;
    }
    Set<String> keys = map.keySet();
    JSONObject json = new JSONObject();
    for (String key : keys)
    {
      try
      {
        json.put(key, map.get(key));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (json.length() > 0) {
      return json.toString();
    }
    return null;
  }
  
  public static void configure(Context context, Map appInfo)
  {
    if (appInfo != null)
    {
      _appInfo = appInfo;
      String appInfoJson = buildJSONString(appInfo);
      _nielsenAppSDK = new AppSdk(context, appInfoJson, getInstance());
      return;
    }
    // A null map throws before any static field changes, so an earlier configuration stays in
    // place.
    throw new IllegalArgumentException("Player reference cannot be null.");
  }
  
  private static AdobeNielsenAPI getInstance()
  {
    if (_instance == null) {
      _instance = new AdobeNielsenAPI();
    }
    return _instance;
  }
  
  static Map getNielsenAppInfo()
  {
    return _appInfo;
  }
  
  static AppSdk getNielsenAppSDK()
  {
    return _nielsenAppSDK;
  }
  
  public static String optOutUrlString()
  {
    String str;
    if (_nielsenAppSDK != null) {
      str = _nielsenAppSDK.userOptOutURLString();
    } else {
      str = null;
    }
    return str;
  }
  
  static void setNielsenAppNotifier(IAppNotifier notifier)
  {
    _nielsenAppNotifier = notifier;
  }
  
  /**
   * True only means the response was passed to an SDK that reported itself valid; the outcome of
   * the opt-out itself is not returned.
   */
  public static Boolean userOptOut(String optOutResponse)
  {
    Boolean result;
    if ((_nielsenAppSDK != null) && (_nielsenAppSDK.isValid()))
    {
      _nielsenAppSDK.userOptOut(optOutResponse);
      result = Boolean.valueOf(true);
    }
    else
    {
      result = Boolean.valueOf(false);
    }
    return result;
  }
  
  @Override
  public void onAppSdkEvent(long timestamp, int code, String description)
  {
    // Events that arrive before a notifier is set are dropped.
    if (_nielsenAppNotifier != null) {
      _nielsenAppNotifier.onAppSdkEvent(timestamp, code, description);
    }
  }
}
