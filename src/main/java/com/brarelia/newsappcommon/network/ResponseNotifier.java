/*
 * A Runnable posted by ReachabilityCallback that turns an HTTP status into one of two listener
 * calls on the Handler's thread.
 */
package com.brarelia.newsappcommon.network;

import okhttp3.Response;

class ResponseNotifier implements Runnable {
  final ReachabilityCallback callback;
  final Response response;

  ResponseNotifier(ReachabilityCallback callback, Response response) {
    this.callback = callback;
    this.response = response;
  }

  @Override public void run() {
    // Only 204 counts as reachable, so even a 200 reply is reported through onInternetBadResponse
    // with code 200.
    if (response.code() == 204) {
      callback.listener.onInternetSuccess();
    } else {
      callback.listener.onInternetBadResponse(response.code());
    }
  }
}
