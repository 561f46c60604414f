/*
 * Sends non-fatal errors to Firebase Crashlytics, skipping any whose exact class is on a fixed
 * ignore list. The public reportNonfatal always logs the error to the console first. The private
 * overload then stores the context string as a custom key and records the throwable, after
 * transformException may have linked extra stack information into it. Keys set through the set
 * overloads go to the same Crashlytics instance, so later recorded errors carry their latest
 * values.
 */
package com.brarelia.newsappcommon.instrumentation

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brarelia.newsappcommon.model.api.JsonFetcher
import rx.exceptions.OnErrorThrowable
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CrashlyticsCrashManager : CrashManager {

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    /**
     * The list is checked with contains on e.javaClass, so only these exact classes are skipped; a
     * subclass of one of them is still recorded.
     */
    private val ignoreErrorClasses: Set<Class<out Throwable>> = setOf(
        IgnoredException::class.java,
        InterruptedException::class.java,
        UnknownHostException::class.java,
        SocketTimeoutException::class.java,
        ConnectException::class.java,
        SocketException::class.java,
        ProtocolException::class.java,
        JsonFetcher.ApiJsonParseException::class.java,
        JsonFetcher.EmptyResponseException::class.java,
        JsonFetcher.HttpNotOkException::class.java,
        JsonFetcher.NoNewDataException::class.java
    )

    private fun reportNonfatal(e: Throwable, context: String, log: Boolean) {
        if (log) {
            NBCLog.d("CrashManager", "Logging non-fatal: " + e.message)
            e.printStackTrace()
        }

        if (!ignoreErrorClasses.contains(e.javaClass)) {
            set("context", context)
            val transformedE = try {
                transformException(e)
            } catch (ex: Exception) {
                NBCLog.d("CrashManager", "Crashed on transform", ex)
                e
            }
            crashlytics.recordException(transformedE)
        } else {
            NBCLog.d("CrashManager", "Not reporting error because it's in the ignore list")
        }
    }

    private fun transformException(t: Throwable): Throwable {
        // Only t's direct cause is ever tested. On the first pass it is t, and after it moves to
        // t.cause the loop condition fails. If that cause is an RxJava OnNextValue, a throwable
        // carrying t's stack trace becomes its cause, so the report shows where the failure
        // surfaced.
        var it: Throwable? = t
        while (it != null && t.cause != it) {
            if (t.cause is OnErrorThrowable.OnNextValue) {
                // attach the stack trace of the current throwable as the cause of the OnNextValue
                t.cause!!.initCause(RootCauseTraceThrowable(it))
                return t
            }
            it = t.cause
        }
        return t
    }

    override fun register() {
        set("GIT_SHA", "")
    }

    override fun reportNonfatal(t: Throwable, context: String) {
        reportNonfatal(t, context, true)
    }

    fun set(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }

    override fun set(key: String, value: Int) {
        crashlytics.setCustomKey(key, value)
    }

    private class RootCauseTraceThrowable(rootCause: Throwable) : Throwable("Root-cauase stacktrace") {

        init {
            stackTrace = rootCause.stackTrace
        }
    }
}
