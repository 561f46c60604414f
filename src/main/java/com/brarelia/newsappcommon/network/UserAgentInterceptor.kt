/*
 * Appends a User-Agent header built from device and app info to each request, then passes it down
 * the chain.
 */
package com.brarelia.newsappcommon.network

import com.brarelia.newsappcommon.utils.DeviceInfoUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp interceptor that adds a User-Agent header to the request
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        builder.addHeader("User-Agent", DeviceInfoUtils.getUserAgentWithAppInfo())
        return chain.proceed(builder.build())
    }
}
