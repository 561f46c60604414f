package com.brarelia.newsappcommon.utils

import android.view.View
import android.view.ViewTreeObserver

/**
 * This allows you to provide runnable code that must be run after the view finishes
 * layout. Unless told otherwise, the listener will remove itself after that pass of
 * layout. Use 'wait=true' to keep monitoring layout passes for a further 500ms.
 *
 * Ex:
 *  this.thatView.doOnGlobalLayout({
 *      do stuff when the view has been laid out
 *  })
 */
fun View.doOnGlobalLayout(action: () -> Unit, wait: Boolean = false) {
    this.viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs on every layout pass until the listener is removed.
                action()

                if (wait) {
                    // Each pass while waiting posts its own removal; the first to fire, 500ms
                    // after the first pass, stops further calls.
                    postDelayed({
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }, 500) // keep listening to further layout passes before removing
                } else {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }
    )
}
