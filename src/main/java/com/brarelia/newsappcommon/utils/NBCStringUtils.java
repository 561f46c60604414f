package com.brarelia.newsappcommon.utils;

public class NBCStringUtils {

  /**
   * True for null, "" and text made only of whitespace.
   */
  public static boolean isBlank(CharSequence text) {
    if (text == null) {
      return true;
    }
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isWhitespace(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
