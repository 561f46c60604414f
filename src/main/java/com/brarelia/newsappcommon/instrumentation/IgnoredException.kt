package com.brarelia.newsappcommon.instrumentation

/**
 * IgnoredExceptions should not be reported by [CrashManager.reportNonfatal] because they
 * are of a type that can be ignored, such as [java.net.UnknownHostException] occurring when
 * the user loses connectivity.
 */
class IgnoredException(t: Throwable? = null) : RuntimeException("Ignored Exception", t)
