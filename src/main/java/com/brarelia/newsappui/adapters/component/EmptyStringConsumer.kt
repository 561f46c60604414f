/*
 * Shared no-op (String) -> Unit callback that ignores every string it receives.
 */
package com.brarelia.newsappui.adapters.component

internal object EmptyStringConsumer : (String) -> Unit {
    override fun invoke(it: String) {
        // do nothing
    }
}
