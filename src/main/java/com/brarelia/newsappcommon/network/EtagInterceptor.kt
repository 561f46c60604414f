/*
 * Adds If-None-Match and If-Modified-Since headers from stored values and saves new ETag and
 * Last-Modified values from successful responses. Entries are keyed by EtagManager's MD5 hex of
 * the request URL. Requests marked no-cache skip the header lookup and never store values.
 */
package com.brarelia.newsappcommon.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Okhttp interceptor that writes etag headers.
 */
class EtagInterceptor(private val etagManager: EtagManager, private val etagStore: EtagManager.EtagStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!request.cacheControl().noCache()) {
            val requestBuilder = request.newBuilder()
            etagStore.getEtag(etagManager.getKey(request))?.let { etag ->
                requestBuilder.
                    addHeader("If-None-Match", etag)
            }
            etagStore.getLastModified(etagManager.getKey(request))?.let { lastModified ->
                requestBuilder.addHeader("If-Modified-Since", lastModified)
            }
            request = requestBuilder.build()
        }
        val response = chain.proceed(request)
        if (response.isSuccessful && !request.cacheControl().noCache()) {
            if (response.header("ETag") != null) {
                val eTag = response.header("ETag") ?: ""
                etagStore.putEtag(etagManager.getKey(request), eTag)
            }
            if (response.header("last-modified") != null) {
                val lastModified = response.header("last-modified") ?: ""
                etagStore.putLastModified(etagManager.getKey(request), lastModified)
            }
        } else if (response.code() != 304) {
            // Stored headers for this URL are dropped on any non-304 response that is unsuccessful
            // or that belongs to a no-cache request. A 304 keeps them.
            etagStore.removeHeaders(etagManager.getKey(request))
        }

        return response
    }


}
