/*
 * Implements CrashManager with methods that do nothing, so reports and keys are dropped.
 */
package com.brarelia.newsappcommon.instrumentation

class EmptyCrashManager : CrashManager {
    override fun register() {}

    override fun reportNonfatal(t: Throwable, context: String) {

    }

    override fun set(key: String, value: Int) {
    }

}
