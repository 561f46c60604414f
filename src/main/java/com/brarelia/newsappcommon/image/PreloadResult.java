package com.brarelia.newsappcommon.image;

/**
 * Custom class allowing us to easily report back whether an attempt to preload an image into disk cache was successful or not.
 */
public abstract class PreloadResult {

  /**
   * The private constructor limits subclasses to the nested Success and Failure types.
   */
  private PreloadResult() {
  }

  public static final class Success extends PreloadResult {

    protected Success() {
      super();
    }
  }

  public static final class Failure extends PreloadResult {

    protected Failure() {
      super();
    }
  }
}
