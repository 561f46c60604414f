package com.brarelia.newsappcommon.rx

import okhttp3.Call
import okhttp3.Response
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Executes the call on the IO scheduler and emits its response. Unsubscribing cancels the call.
 */
fun Call.rxexecute(): Observable<Response> {
    return Observable.create<Response> {
        it.add(object : Subscription {
            override fun isUnsubscribed(): Boolean {
                return isCanceled()
            }

            override fun unsubscribe() {
                cancel()
            }
        })

        // execute() blocks the IO thread. Unsubscribing cancels the call, and a thrown IOException
        // ends up in onError.
        it.onNext(execute())
        it.onCompleted()
    }.subscribeOn(Schedulers.io())
}
