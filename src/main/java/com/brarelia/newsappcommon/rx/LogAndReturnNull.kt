package com.brarelia.newsappcommon.rx

import com.brarelia.newsappcommon.injection.D
import rx.functions.Func1

open class LogAndReturnNull<R> // A function that just maps any Throwable into null. Because that happens a lot. :)
(private val errorContext: String) : Func1<Throwable, R?> {
    /**
     * Reports the throwable as nonfatal and yields null in its place, so downstream code must
     * accept null.
     */
    override fun call(throwable: Throwable): R? {
        D.I().crashManager.reportNonfatal(throwable, errorContext)
        return null
    }

}
