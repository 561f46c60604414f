package com.brarelia.newsappui.web

import android.net.Uri

open class AppReferrerHelper {
    open val value: String
        get() = ""

    /**
     * Add params to the url for App Referral attribution. In order for this to work properly,
     * the authorities in the inputUri must match a whitelist of domains.
     */
    fun addAppReferrerParam(inputUri: Uri): Uri {
        var uri = inputUri
        val host = uri.host
        if (host != null && host.isNotEmpty()) {
            if (host == "today.com" || host.endsWith(".today.com") ||
                host == "brarelia.com" || host.endsWith(".brarelia.com")) {
                uri = uri.buildUpon().appendQueryParameter("cid", value).build()
            }
        }
        return uri
    }
}
