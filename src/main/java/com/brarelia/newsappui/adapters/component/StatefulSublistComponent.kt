/*
 * Sublist that saves its layout manager's scroll state on unbind and restores it on the next bind,
 * so a recycled row reopens at the same position.
 */
package com.brarelia.newsappui.adapters.component

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

class StatefulSublistComponent(
    adapter: ComponentAdapter,
    viewId: Int
) : SublistComponent(adapter, viewId = viewId) {

    private var state: Parcelable? = null

    override fun onBind(view: RecyclerView) {
        super.onBind(view)
        if (state != null) {
            view.layoutManager!!.onRestoreInstanceState(state)
        }
    }

    /**
     * The state is read before super.onUnbind detaches the adapter.
     */
    override fun onUnbind(view: RecyclerView) {
        state = view.layoutManager!!.onSaveInstanceState()
        super.onUnbind(view)
    }
}
