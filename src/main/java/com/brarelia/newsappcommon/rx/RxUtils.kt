package com.brarelia.newsappcommon.rx

import com.brarelia.newsappcommon.instrumentation.NBCLog
import rx.Completable
import rx.Observable
import rx.functions.Action0
import rx.schedulers.Schedulers

fun <T> observable(action: () -> T): Observable<T> {
    // The action runs on the subscribing thread at subscription time, and runs again for each new
    // subscriber.
    return Observable.create<T> {
        it.onNext(action())
        it.onCompleted()
    }
}

/**
 * Run an arbitrary action with no return value on the IO scheduler.
 *
 * @param context a name for the job, so if it goes wrong we might have a chance of figuring out what we were
 * doing.
 * @param task the task to run.
 */
fun simpleBackgroundIoTask(context: String, task: Action0) {
    // The task runs on the IO scheduler. Failures go to the crash manager under the given context
    // and never reach the caller.
    Completable.fromAction(task).subscribeOn(Schedulers.io()).subscribe(ReportErrorCompletableSubscriber(context))
}

/**
 * Boilerplate for a timer on an observable
 *
 * @param tag     The TAG to print on the Logcat entries
 * @param message A Human readable string to identify what's being timed
 * @param enable  Whether the timer is attached at all
 */
fun <T> Observable<T>.time(tag: String, message: String, enable: Boolean = true): Observable<T> {
    if (enable) {
        return compose(timer<T>(tag, message))
    }
    return this
}

/**
 * Logcat timer for an observable. Prints to the screen how long then subscription took to terminate in milliseconds.
 *
 * @param tag  The TAG to print on the Logcat entries
 * @param name A Human readable string to identify what's being timed
 */
fun <T> timer(tag: String, name: String) = Observable.Transformer<T, T> { observable ->
    var timerStart = 0.0
    // timerStart is shared by all subscriptions to the transformed observable, so overlapping
    // subscriptions overwrite each other's start time.
    observable.doOnSubscribe {
        timerStart = System.nanoTime() / 1E6
    }.doOnTerminate {
        val timerFinish = System.nanoTime() / 1E6
        // For example, 1,234,567 ns elapsed gives "1.23ms". The decimal separator follows the
        // default locale.
        val elapsedMilliseconds = String.format("%.2fms", timerFinish - timerStart)
        NBCLog.d(tag, "Timer $name: $elapsedMilliseconds");

    }
};
