/*
 * Completable subscriber that runs an optional callback on success and reports any error to the
 * crash manager as nonfatal, tagged with the given context.
 */
package com.brarelia.newsappcommon.rx

import com.brarelia.newsappcommon.injection.D
import rx.CompletableSubscriber
import rx.Subscription

open class ReportErrorCompletableSubscriber(private val errorContext: String, private val completeAction: () -> Unit = {}) : CompletableSubscriber {
    override fun onSubscribe(subscription: Subscription) {

    }

    override fun onCompleted() {
        completeAction.invoke()
    }

    // The completion callback does not run when an error arrives.
    override fun onError(throwable: Throwable) {
        D.I().crashManager.reportNonfatal(throwable, errorContext)
    }
}
