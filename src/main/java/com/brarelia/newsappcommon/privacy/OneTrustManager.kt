/*
 * Starts the OneTrust headless SDK and, only after startup succeeds, builds a manager that reads
 * consent data from the SDK and GPP values from default SharedPreferences. Callers await the
 * Deferred from initializeAsync. A null result means startup failed and was logged.
 */
package com.brarelia.newsappcommon.privacy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class OneTrustManager private constructor(private val context: Context, private val oneTrustSdk: OTPublishersHeadlessSDK) {
    companion object {
        /**
         * Asynchronously initializes the OneTrust SDK
         */
        fun initializeAsync(
            context: Context,
            cdnLocation: String,
            appId: String,
            languageCode: String
        ): Deferred<OneTrustManager?> {
            val sdk = OTPublishersHeadlessSDK(context)
            // Whichever SDK callback fires completes this, so callers can await startup without
            // blocking.
            val result = CompletableDeferred<OneTrustManager?>()

            sdk.startSDK(
                cdnLocation,
                appId,
                languageCode,
                null,
                object : OTCallback {
                    override fun onSuccess(response: OTResponse) {
                        result.complete(
                            OneTrustManager(
                                context, sdk
                            )
                        )
                    }

                    // Failure completes with null instead of throwing, so awaiting callers must
                    // handle a missing manager.
                    override fun onFailure(response: OTResponse) {
                        NBCLog.e("OneTrust", "Initialization failed", OneTrustException(response))
                        result.complete(null)
                    }
                }
            )
            return result
        }
    }

    val ccpaString = CcpaString(context)

    /**
     * Computed once at construction from the SDK's last downloaded location. A null location
     * counts as not US.
     */
    val userInUS: Boolean = oneTrustSdk.lastDataDownloadedLocation?.country == "US"


    val consentJsForWebView: String
        get() = oneTrustSdk.getOTConsentJSForWebView()

    val cookieSettingText: String
        get() = oneTrustSdk.domainGroupData.optString("CookieSettingButtonText")

    fun showPreferenceCenter(activity: FragmentActivity) {
        // UI type passed to the OneTrust SDK
        oneTrustSdk.setupUI(activity, 1)
        // The UI is set up again on each call, just before the preference center is shown.
        oneTrustSdk.showPreferenceCenterUI(activity)
    }

    /**
     * Read fresh on each access, and null when no GPP string is stored.
     */
    val gpp get() = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("IABGPP_HDR_GppString", null)

    val gppSid get() = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("IABGPP_GppSID", null)
}
