package com.brarelia.newsappcommon.network

import com.brarelia.newsappcommon.injection.D
import okhttp3.Interceptor

/**
 * Both lists are built at construction and call D.I() then. Each provider makes its own
 * interceptor instances.
 */
class OkHttpInterceptorProvider {
    /**
     * Get the interceptors to be applied to OkHttpClients that utilize etag management.
     *
     * @return An ordered collection of [Interceptor]s
     */
    val etagManagedClientInterceptors: List<Interceptor> =
        listOf(
            EtagInterceptor(D.I().etagManager, D.I().etagStore),
            UserAgentInterceptor()
        )

    /**
     * Get the interceptors to be applied to standard OkHttpClients.
     *
     * @return An ordered collection of [Interceptor]s
     */
    val standardClientInterceptors: List<Interceptor> =
        listOf(
            UserAgentInterceptor()
        )
}
