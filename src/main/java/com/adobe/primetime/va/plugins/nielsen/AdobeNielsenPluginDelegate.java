package com.adobe.primetime.va.plugins.nielsen;

import com.adobe.primetime.va.ErrorInfo;

import java.util.Map;

/**
 * The host supplies the metadata maps. Overriding onError is optional, and by default it does
 * nothing.
 */
public abstract class AdobeNielsenPluginDelegate
{
  public abstract Map getAdMetadataInfo();
  
  public abstract Map getChannelInfo();
  
  public abstract Map getMetadataInfo();
  
  public void onError(ErrorInfo errorInfo) {}
}
