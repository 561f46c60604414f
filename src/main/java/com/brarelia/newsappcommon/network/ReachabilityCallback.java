/*
 * OkHttp Callback that sends the result of an asynchronous reachability request to the listener on
 * the thread of mainHandler. Both fields must be set before the call is enqueued, because each
 * callback dereferences them. Failures go through FailureNotifier and replies go through
 * ResponseNotifier.
 */
package com.brarelia.newsappcommon.network;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ReachabilityCallback implements Callback {

  ConnectivityHelper.InternetReachabilityListener listener;

  Handler mainHandler;

  @Override public void onFailure(Call call, IOException e) {
    // Call on UI Thread here
    mainHandler.post(new FailureNotifier(this, e));
  }

  @Override public void onResponse(Call call, Response response) {
    // Call on UI Thread here
    response.close();
    // The response is closed here on the OkHttp thread; the notifier later reads only code(),
    // which stays available after the body is closed.
    mainHandler.post(new ResponseNotifier(this, response));
  }
}
