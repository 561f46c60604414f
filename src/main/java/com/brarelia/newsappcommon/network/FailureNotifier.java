/*
 * A Runnable that ReachabilityCallback posts to its Handler, so that an OkHttp failure reaches the
 * listener's onInternetFailed on that Handler's thread.
 */
package com.brarelia.newsappcommon.network;

import java.io.IOException;

class FailureNotifier implements Runnable {
  final ReachabilityCallback callback;
  final IOException exception;

  FailureNotifier(ReachabilityCallback callback, IOException exception) {
    this.callback = callback;
    this.exception = exception;
  }

  @Override public void run() {
    // Reads the listener from the callback when it runs, not when it is posted.
    callback.listener.onInternetFailed(exception);
  }
}
