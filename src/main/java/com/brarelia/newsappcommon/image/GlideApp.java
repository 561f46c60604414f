package com.brarelia.newsappcommon.image;

/**
 * Non-instantiable holder for the Glide API entry point.
 */
public final class GlideApp {

  /**
   * The private constructor keeps the class from being instantiated; it declares no members.
   */
  private GlideApp() {
  }
}
