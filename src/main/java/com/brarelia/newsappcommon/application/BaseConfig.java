/*
 * Holds application configuration values behind final getters; the cast application identifier is
 * fixed once, when the object is constructed.
 */
package com.brarelia.newsappcommon.application;

/**
 * Util class to hold Application configuration values
 */
public class BaseConfig {

  private final String castApplicationId;
  private String insightsUrl;

  public BaseConfig() {
    castApplicationId = "CC1AD845";
  }

  public final String getCastApplicationId() {
    return castApplicationId;
  }

  public final String getInsightsUrl() { return insightsUrl; }
}
