package com.brarelia.newsappcommon.image;

/**
 * Aims Image Service modes for content - determines how content is cropped
 */
public enum AIMSMode {
  BOX(1),
  CENTER_CROP(2),
  SCALE_TO_FIT(3),
  T_CROP(4),
  SMART_T_CROP(5);

  /**
   * Codes are given explicitly, so reordering the constants does not change getValue().
   */
  private final int value;

  AIMSMode(int value) {
    this.value = value;
  }

  public final int getValue() {
    return value;
  }
}
