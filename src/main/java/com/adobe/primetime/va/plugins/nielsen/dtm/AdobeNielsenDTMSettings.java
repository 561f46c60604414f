/*
 * Fetches a remote DTM script and derives three Nielsen capability flags from it. loadConfig
 * builds the request URL from configPath and registers success and error callbacks on a URLLoader.
 * On success the event data goes to handleDTMData, which pulls the "video" settings object out of
 * the script text, sets the flags and then tells the delegate whether loading worked. The flags
 * start false and keep their last values when a load fails.
 */
package com.adobe.primetime.va.plugins.nielsen.dtm;

import com.adobe.primetime.core.Event;
import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.core.ILogger;
import com.adobe.primetime.core.URLLoader;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeNielsenDTMSettings
{
  private ILogger _logger;
  private String _logTag = getClass().getSimpleName();
  public NielsenDTMSettingsDelegate delegate;
  public Boolean isMTVRSupported = Boolean.valueOf(false);
  public Boolean isNielsenSupported = Boolean.valueOf(false);
  public Boolean isOCRSupported = Boolean.valueOf(false);
  
  /**
   * Expects a HashMap whose "server_response" entry holds the script text; a null, missing or
   * empty response reports "data returned is invalid".
   */
  void handleDTMData(Object data)
  {
    if (data == null)
    {
      if (delegate != null) {
        delegate.onConfigError("Nielsen Config: data returned is invalid");
      }
      return;
    }
    HashMap response = (HashMap)data;
    if ((response.get("server_response") != null) && (!((String)response.get("server_response")).toString().equalsIgnoreCase("")))
    {
      String content = (String)response.get("server_response");
      // Matches "video": and then lazily runs to the first "{" and the first "}" after it, so the
      // settings object is read only up to its first closing brace.
      Pattern pattern = Pattern.compile("\\\"video\\\":.*?\\{(.*?)\\}");
      Matcher matcher = pattern.matcher(content);
      if (matcher.find(0))
      {
        // strip the leading "video": key so only the settings object is parsed
        String settingsJson = matcher.group(0).substring(8);
        try
        {
          JSONObject settings = new JSONObject(settingsJson);
          // Each flag goes through toString and then parseBoolean, so true or "TRUE" gives true,
          // while 1, "yes" or an absent key gives false.
          if (settings.has("pt1")) {
            isMTVRSupported = Boolean.valueOf(Boolean.parseBoolean(settings.get("pt1").toString()));
          } else {
            isMTVRSupported = Boolean.valueOf(false);
          }
          if (settings.has("pt2")) {
            isOCRSupported = Boolean.valueOf(Boolean.parseBoolean(settings.get("pt2").toString()));
          } else {
            isOCRSupported = Boolean.valueOf(false);
          }
          if (settings.has("active")) {
            isNielsenSupported = Boolean.valueOf(Boolean.parseBoolean(settings.get("active").toString()));
          } else {
            isNielsenSupported = Boolean.valueOf(false);
          }
          if (delegate != null) {
            delegate.onConfigLoaded();
          }
          // Returning here keeps a successful parse from falling through to the error report
          // below.
          return;
        }
        catch (JSONException e)
        {
          // reported below as a config error
        }
      }
      // Reached when the regex finds no match or the matched text is not valid JSON.
      if (delegate != null) {
        delegate.onConfigError("Nielsen Config: unable to load nielsen dtm config. Content: " + content);
      }
    }
    else if (delegate != null)
    {
      delegate.onConfigError("Nielsen Config: data returned is invalid");
    }
  }
  
  /**
   * Needs a non-null logger, since both callbacks log through it. For configPath "abc/def", KEY1
   * becomes abc and KEY2 becomes def, and segments after the second are ignored. Without a "/" no
   * request is made and the delegate is never called.
   */
  public void loadConfig(String configPath, ILogger logger)
  {
    _logger = logger;
    ICallback onError = new ICallback()
    {
      @Override
      public Object call(Object result)
      {
        _logger.error(_logTag, "#loadConfig() > Failed to load DTM Nielsen config.");
        if (delegate != null) {
          delegate.onConfigError("Failed to load DTM Nielsen config.");
        }
        return null;
      }
    };
    ICallback onSuccess = new ICallback()
    {
      @Override
      public Object call(Object result)
      {
        _logger.debug(_logTag, "#loadConfig() > Successfully loaded DTM Nielsen config.");
        Event event = (Event)result;
        // A null event is ignored without notifying the delegate.
        if (event != null) {
          handleDTMData(event.getData());
        }
        return null;
      }
    };
    String[] parts = configPath.split("/");
    if (parts.length > 1)
    {
      String url = "https://assets.adobedtm.com/KEY1/scripts/satellite-KEY2.js".replace("KEY1", parts[0]).replace("KEY2", parts[1]);
      URLLoader.URLRequest request = new URLLoader.URLRequest(url, URLLoader.HttpMethod.GET);
      _logger.info(_logTag, "#loadConfig() > ".concat(String.valueOf(url)));
      URLLoader loader = new URLLoader(_logger);
      loader.on("success", onSuccess);
      loader.on("error", onError);
      loader.load(request);
    }
  }
  
  /**
   * When a delegate is set, exactly one of these is called for each response that handleDTMData
   * processes.
   */
  public static abstract interface NielsenDTMSettingsDelegate
  {
    public abstract void onConfigError(String message);
    
    public abstract void onConfigLoaded();
  }
}
