package com.brarelia.newsappcommon.utils;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

public class IOUtils {

  public static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Closes the given stream or cursor; null is skipped and an IOException on close is ignored.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      // ignored
    }
  }
}
