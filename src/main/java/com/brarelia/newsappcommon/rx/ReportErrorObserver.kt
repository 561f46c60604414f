/*
 * Observer that passes each emitted item to a callback and reports errors to the crash manager as
 * nonfatal, tagged with the given context.
 */
package com.brarelia.newsappcommon.rx

import com.brarelia.newsappcommon.injection.D
import rx.Observer

// Observer that reports onError throwables to the crash manager.
open class ReportErrorObserver<T>(val errorContext: String, val action: (T) -> Unit) : Observer<T> {
    /**
     * Ignores items, so only the error reporting remains.
     */
    constructor(context: String) : this(context, {})

    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        D.I().crashManager.reportNonfatal(e, errorContext)
    }

    override fun onNext(t: T) {
        action(t)
    }
}
