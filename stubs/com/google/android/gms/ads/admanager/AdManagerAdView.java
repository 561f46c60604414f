// Stand-in for Google Ad Manager AdManagerAdView (ad service unreachable): an empty FrameLayout; loadAd logs and no ad arrives.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class AdManagerAdView extends FrameLayout {
    private static final String TAG = "Ads";

    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];

    public AdManagerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes.clone();
        Log.i(TAG, "setAdSizes " + adUnitId + " " + Arrays.toString(adSizes));
    }

    /** No ad service is reachable here, so the request ends with no ad and the view stays empty. */
    public void loadAd(AdManagerAdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId + " sizes=" + Arrays.toString(adSizes) + " " + request + " -> no ad");
    }

    public void pause() {
        Log.i(TAG, "pause " + adUnitId);
    }

    public void resume() {
        Log.i(TAG, "resume " + adUnitId);
    }

    public void destroy() {
        Log.i(TAG, "destroy " + adUnitId);
    }
}
