/*
 * A ZipInputStream that tolerates an ArrayIndexOutOfBoundsException from closeEntry once close has
 * begun. In that case it reports the exception as nonfatal instead of throwing it.
 */
package com.brarelia.newsappcommon.utils;

import com.brarelia.newsappcommon.injection.D;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class SafeZipInputStream extends ZipInputStream {

  /**
   * Set by close and never cleared, so the tolerance holds only from the first close call onward.
   */
  private boolean closing = false;

  public SafeZipInputStream(InputStream in) {
    super(in);
  }

  @Override
  public void close() throws IOException {
    closing = true;
    super.close();
  }

  @Override
  public void closeEntry() throws IOException {
    try {
      super.closeEntry();
    } catch (ArrayIndexOutOfBoundsException e) {
      if (closing) {
        D.I().getCrashManager().reportNonfatal(e, "SafeZipInputStream:closeEntry");
      } else {
        // Before close, the exception still reaches the caller, so an entry-close error during
        // normal reading is not hidden.
        throw e;
      }
    }
  }
}
