/*
 * Declares the per-app values that shared code reads: identities, build flavor, search authority,
 * service class, user-agent and analytics mappings, database name, platform and version.
 * DeviceInfoUtils reads getFullappname from the instance returned by D.I().getAppVals().
 */
package com.brarelia.newsappcommon.utils;

import java.util.Map;

public interface ApplicationVals {

  /**
   * The kind of device the app targets, returned by getPlatform.
   */
  enum Platform {
    MOBILE,
    OTT
  }

  String getAppIdentity();

  String getAppPlatformIdentity();

  String getBuildFlavor();

  String getSearchProviderAuthority();

  /**
   * Returns a raw Class, so callers get no compile-time type check on it.
   */
  Class getFeedsServiceClass();

  Map<String, String> getDefaultUAMappings();
  String getDefaultTopPriorityFeedId();
  String getAnalyticsAppName();
  String getAnalyticsDateFormat();
  String getAnalyticsPageAppName();
  Map<String, String> getNielsenMappings();
  String getNielsenChannelName();
  String getComscorePlatformName();
  String getComscoreC2();
  String getComscoreEntityName();
  String getAnalyticsPlatform();
  String getAnalyticsPagePlatform();
  String getDeepalyticsAppName();
  String getComscoreAppName();
  String getNewsItemsDatabaseName();
  Platform getPlatform();
  String getFullappname();
  String getVersionName();
  String getVideoAssetType();
  boolean usesUrbanAirshipPush();
}
