/*
 * Fixed set of app platforms, each paired with its lowercase string form.
 */
package com.brarelia.newsappcommon.utils;

/**
 * String identifier for different app platforms
 */
public enum AppPlatformIdentity {

  ANDROID("android"),
  FIRETV("firetv");

  /**
   * Returned by getStringName, for example "firetv" for FIRETV.
   */
  private final String stringName;

  AppPlatformIdentity(String stringName) {
    this.stringName = stringName;
  }

  public final String getStringName() {
    return stringName;
  }
}
