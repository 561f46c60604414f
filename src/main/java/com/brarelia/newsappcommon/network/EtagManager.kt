package com.brarelia.newsappcommon.network

import java.nio.charset.Charset
import java.security.MessageDigest
import okhttp3.Request
import okio.ByteString

/**
 * Maps requests to EtagStore keys. The key must match the one EtagInterceptor uses.
 */
class EtagManager(private val etagStore: EtagStore) {


    /**
     * Marks the [EtagStore] entry for the given [Request] as confirmed.
     *
     * @param request the request to cache stuff for
     */
    fun confirmEtag(request: Request) {
        etagStore.confirmHeaders(getKey(request))
    }

    /**
     * Clears the [EtagStore] entries.
     */
    fun clearEtags() {
        etagStore.clearHeaders()
    }

    /**
     * Immediately removes the [EtagStore] entry for the given [Request].
     *
     * @param request the request to cache stuff for
     */
    fun removeEtag(request: Request) {
        etagStore.removeHeaders(getKey(request))
    }

    /**
     * Lowercase hex MD5 of the full UTF-8 URL, always 32 characters. Query parameters are part of
     * the key, while method and headers are not.
     */
    fun getKey(request: Request): String {
        val digest = MessageDigest.getInstance("MD5")
        val md5 = ByteString.of(*digest.digest(request.url().toString().toByteArray(Charset.forName("UTF-8"))))
        return md5.hex()
    }

    interface EtagStore {

        fun clearHeaders()

        fun confirmHeaders(key: String?)

        fun removeHeaders(key: String?)

        fun putEtag(key: String?, etag: String?)

        fun putLastModified(key: String?, lastModified: String?)

        fun getEtag(key: String?): String?

        fun getLastModified(key: String?): String?
    }

}
