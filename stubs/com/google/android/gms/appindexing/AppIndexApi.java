// Stand-in for Google App Indexing's AppIndexApi (not served here / service unreachable): start/end only log under tag "AppIndex".
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {
    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
        Log.i(AppIndex.TAG, "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.i(AppIndex.TAG, "end " + action);
    }
}
