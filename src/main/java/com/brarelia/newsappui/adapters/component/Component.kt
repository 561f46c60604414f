package com.brarelia.newsappui.adapters.component

import android.view.View
import com.brarelia.newsappcommon.instrumentation.NBCLog

abstract class Component<V : View>(val viewId: Int, private val viewClass: Class<*>) {

    @Suppress("UNCHECKED_CAST")
    private fun check(view: View) = if (viewClass.isInstance(view)) view as? V else null

    internal fun bind(view: View) {
        val matched = check(view)
        if (matched == null) {
            // A mismatched view is logged and skipped instead of throwing.
            NBCLog.w("Component", "Trying bind wrong type view from $view in $this for $viewId")
        } else {
            onBind(matched)
        }
    }

    abstract fun onBind(view: V)


    open fun onUnbind(view: V) {}

    override fun toString(): String = "{${javaClass.simpleName}@${Integer.toHexString(hashCode())} viewId:0x${Integer.toHexString(viewId)}}"

    internal fun unbind(view: View) {
        // Mismatched views are skipped without logging.
        val matched = check(view)
        if (matched != null) {
            onUnbind(matched)
        }
    }

}

/**
 * Hides the view (GONE) when hide is true and shows it otherwise, so a recycled view comes back.
 * A value of extension-function type, so components call it either as view.maybeHide(hide) or as
 * maybeHide(view, hide).
 */
val maybeHide: View.(hide: Boolean) -> Unit = { hide ->
    visibility = if (hide) View.GONE else View.VISIBLE
}
