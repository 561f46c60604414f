package com.brarelia.newsappcommon.rx

import android.content.Context
import android.widget.Toast

// A toast-showing, error-reporting observer that does not care about the return type.
open class ReportErrorObserverWithToast<T>(context: String, private val toastContext: Context, private val messageResId: Int) : ReportErrorObserver<T>(context) {
    override fun onCompleted() {
    }

    /**
     * Reports through the parent first, then shows the toast. Items are ignored, so the user only
     * ever sees failures.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        Toast.makeText(toastContext, messageResId, Toast.LENGTH_SHORT).show()
    }

    override fun onNext(t: T) {
    }
}
