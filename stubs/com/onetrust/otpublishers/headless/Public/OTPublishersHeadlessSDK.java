// Stand-in for the OneTrust headless SDK (not served here): starts without a download and holds no consent data.
package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.onetrust.otpublishers.headless.Public.DataModel.OTDownloadLocation;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONObject;

public class OTPublishersHeadlessSDK {

    private static final String TAG = "OneTrust";

    /** The consent script for a web view when no consent has been given. */
    public static final String EMPTY_CONSENT_JS = "window.OTExternalConsent = {};";

    public OTPublishersHeadlessSDK(@NonNull Context context) {
    }

    /**
     * Answers on the main thread: onSuccess, or onFailure when the domain or application id is
     * empty. Nothing is downloaded.
     */
    public void startSDK(@NonNull String domain, @NonNull String domainIdentifier, @NonNull String languageCode,
                         @Nullable OTSdkParams params, @NonNull final OTCallback callback) {
        Log.i(TAG, "startSDK " + domain + " " + domainIdentifier + " " + languageCode);
        final boolean ok = !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(domainIdentifier);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(new OTResponse("Started with no consent data"));
                } else {
                    callback.onFailure(new OTResponse("Missing domain or application id"));
                }
            }
        });
    }

    /** Null: no data has been downloaded. */
    @Nullable
    public OTDownloadLocation getLastDataDownloadedLocation() {
        return null;
    }

    @NonNull
    public String getOTConsentJSForWebView() {
        return EMPTY_CONSENT_JS;
    }

    /** Empty. */
    @NonNull
    public JSONObject getDomainGroupData() {
        return new JSONObject();
    }

    public void setupUI(@NonNull Activity activity, int uiType) {
        Log.i(TAG, "setupUI " + activity.getClass().getSimpleName() + " type " + uiType);
    }

    public void showPreferenceCenterUI(@NonNull Activity activity) {
        Log.i(TAG, "showPreferenceCenterUI " + activity.getClass().getSimpleName());
    }
}
