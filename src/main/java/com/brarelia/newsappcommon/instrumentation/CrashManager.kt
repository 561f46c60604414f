package com.brarelia.newsappcommon.instrumentation

/**
 * Reports non-fatal errors and custom keys to a crash reporting service.
 */
interface CrashManager {
    fun register()

    fun reportNonfatal(t: Throwable, context: String)

    fun set(key: String, value: Int)
}
