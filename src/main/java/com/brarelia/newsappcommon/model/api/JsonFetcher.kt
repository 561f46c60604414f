/*
 * Fetches a URL with OkHttp and turns the response into an Rx stream holding a Jackson-parsed
 * object along with callbacks for its ETag. The request is built, an analytics request event may
 * be tracked, and the call runs through rxexecute. Call errors go to the crash manager. The
 * response is then handled on the computation scheduler, where each status code becomes either a
 * result or one of the nested ApiException types. The caller receives confirm and discard
 * callbacks that act on the EtagManager for the same request, and decides which one to invoke.
 */
package com.brarelia.newsappcommon.model.api

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.IgnoredException
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.rx.rxexecute
import java.io.IOException
import java.io.Reader
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import rx.Observable
import rx.schedulers.Schedulers

open class JsonFetcher(
    private val client: OkHttpClient,
    internal val etagManager: EtagManager,
    protected val objectMapper: ObjectMapper,
    private val eventTracker: AnalyticsEventTracker
) {

    open class ApiException(
        message: String,
        e: Throwable? = null
    ) : RuntimeException(message, e)

    /**
     * Four of these subclasses are on the CrashlyticsCrashManager ignore list:
     * EmptyResponseException, HttpNotOkException, ApiJsonParseException and NoNewDataException.
     * DataNotFoundException is not on that list.
     */
    class EmptyResponseException(message: String) : ApiException(message)
    class HttpNotOkException(message: String) : ApiException(message)
    class ApiJsonParseException(message: String, e: Throwable? = null) : ApiException(message, e)
    class NoNewDataException(message: String) : ApiException(message)
    class DataNotFoundException(message: String) : ApiException(message)

    /**
     * Pairs a parsed result with callbacks tied to the request's ETag. discardEtag defaults to
     * doing nothing, and lastModified holds the response's last-modified header, or null.
     */
    class ResultWithPendingEtag<T>(
        val result: T,
        val confirmEtag: () -> Unit,
        val discardEtag: () -> Unit = {},
        val lastModified: String? = null
    )

    /**
     * This reified overload supplies T::class.java, so callers need not pass the class.
     */
    inline fun <reified T> fetchJsonObject(
        url: String,
        forceNetwork: Boolean = false,
        eventName: String? = null,
        trackEvents: Boolean = true
    ): Observable<ResultWithPendingEtag<T>> {
        return fetchJsonObject(
            url,
            T::class.java,
            forceNetwork,
            eventName,
            trackEvents
        )
    }

    fun <T> fetchJsonObject(
        url: String,
        type: Class<T>,
        forceNetwork: Boolean,
        eventName: String? = null,
        trackEvents: Boolean = true
    ): Observable<ResultWithPendingEtag<T>> {
        NBCLog.i("JsonFetcher", "fetchJsonObject $url")
        val requestBuilder = Request.Builder().url(url)
        // FORCE_NETWORK makes OkHttp bypass its cache for this request.
        if (forceNetwork) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
        }

        val request: Request = requestBuilder.build()

        if (trackEvents && !(eventName.isNullOrEmpty())) {
            eventTracker.trackRequestEvent(eventName, url)
        }

        val call = client.newCall(request)
        return call.rxexecute()
                .doOnError {
                    var t = it
                    if ((it is IOException)) {
                        t = IgnoredException(it)
                    }
                    D.I().crashManager
                            .reportNonfatal(t, "LegacyApiManager:fetchJsonObject:$url")
                }
                .observeOn(Schedulers.computation())
                .map<ResultWithPendingEtag<T>> {
                    val code = it.code()
                    val lastModified = it.header("last-modified")
                    val body: ResponseBody? = it.body()

                    // A 304 counts as success for analytics, even though it later ends the stream
                    // with NoNewDataException.
                    if (code == 200 || code == 304) {
                        if (trackEvents && !eventName.isNullOrEmpty()) {
                            eventTracker.trackRequestSuccessEvent(
                                eventName,
                                it.header("ETag"),
                                code.toString()
                            )
                        }
                    } else if (trackEvents && !eventName.isNullOrEmpty()) {
                        eventTracker.trackRequestErrorEvent(
                            eventName,
                            it.message(),
                            code.toString()
                        )
                    }

                    var result: T? = null
                    val apiException = when (code) {
                        200 -> {
                            val response: Reader? = body?.charStream()

                            if (response != null) {
                                val start = System.currentTimeMillis()
                                var exception: ApiException? = null
                                // A JSON error becomes ApiJsonParseException and leaves result
                                // null. Any other IOException closes the response here and is
                                // rethrown, because the close after the when would be skipped.
                                result = try {
                                    objectMapper.readValue(response, type)
                                } catch (e: JsonProcessingException) {
                                    exception = ApiJsonParseException("JSON Parse Issue $url", e)
                                    null
                                } catch (e: IOException) {
                                    it.close()
                                    throw e
                                }
                                NBCLog.d(
                                    "MODEL",
                                    "Parsed feeds in ${System.currentTimeMillis() - start}ms"
                                )
                                exception
                            } else {
                                EmptyResponseException("Empty Response")
                            }
                        }
                        // For example, 204 gives EmptyResponseException, 304 gives
                        // NoNewDataException, 404 gives DataNotFoundException, and 500 gives
                        // HttpNotOkException with the message "Non-200 HTTP Result: 500".
                        204 -> EmptyResponseException("204 empty")
                        304 -> NoNewDataException("Not modified")
                        404 -> DataNotFoundException("The feed URL returned 404")
                        else -> HttpNotOkException("Non-200 HTTP Result: $code")
                    }

                    // The response is closed before either the throw or the return. An exception
                    // thrown inside map reaches subscribers as onError.
                    it.close()
                    if (apiException != null) {
                        throw apiException
                    } else {
                        // Both callbacks pass the original request to the EtagManager, so
                        // confirming or removing affects that request's ETag.
                        return@map ResultWithPendingEtag(
                            result!!,
                            { etagManager.confirmEtag(request) },
                            { etagManager.removeEtag(request) },
                            lastModified
                        )
                    }

                }
    }
}
