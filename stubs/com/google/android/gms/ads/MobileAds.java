// Stand-in for Google Mobile Ads MobileAds (ad service unreachable): logs under tag "Ads".
package com.google.android.gms.ads;

import android.util.Log;
import android.webkit.WebView;

public final class MobileAds {
    private MobileAds() {
    }

    public static void registerWebView(WebView webView) {
        Log.i("Ads", "registerWebView " + webView.getClass().getSimpleName());
    }
}
