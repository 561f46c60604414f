// Stand-in for comScore StreamingAnalytics (not served here / service unreachable): logs metadata and playback notifications under tag "comScore".
package com.comscore.streaming;

import android.util.Log;

public class StreamingAnalytics {
    private static final String TAG = "comScore";
    private long position;

    public void setMetadata(ContentMetadata metadata) {
        Log.i(TAG, "setMetadata content " + metadata);
    }

    public void setMetadata(AdvertisementMetadata metadata) {
        Log.i(TAG, "setMetadata ad " + metadata);
    }

    public void startFromPosition(long position) {
        this.position = position;
        Log.i(TAG, "startFromPosition " + position);
    }

    /**
     * Only logs; comScore's library records a play event here and sends it to comScore.
     */
    public void notifyPlay() {
        Log.i(TAG, "notifyPlay at " + position);
    }

    public void notifyPause() {
        Log.i(TAG, "notifyPause");
    }

    public void notifyEnd() {
        Log.i(TAG, "notifyEnd");
    }

    public void notifyBufferStart() {
        Log.i(TAG, "notifyBufferStart at " + position);
    }
}
