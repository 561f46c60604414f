/*
 * Sets a listener on the bound view that calls click with that view, and clears it on unbind so a
 * recycled view does not keep it.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import androidx.annotation.IdRes

class ClickActionComponent(@IdRes viewId: Int = 0, private val click: (view: View) -> Unit) : ViewComponent(viewId) {
    override fun onBind(view: View) {
        view.setOnClickListener {
            click(view)
        }
    }

    override fun onUnbind(view: View) {
        view.setOnClickListener(null)
    }
}
