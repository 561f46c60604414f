/*
 * Binds a nested RecyclerView inside a row. On bind it records the view, optionally attaches a
 * start-gravity pager snap helper, turns off nested scrolling, lets the caller configure the
 * layout manager and swaps in the adapter. On unbind it removes the adapter, the scroll listener
 * and the snap helper. setAdapter swaps a new adapter into the view recorded at bind, if there is
 * one.
 */
package com.brarelia.newsappui.adapters.component

import android.view.Gravity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper
import com.brarelia.newsappui.R

open class SublistComponent(
    adapter: Adapter<*>,
    private val layoutManagerConfig: ((LayoutManager) -> Unit)? = null,
    private val hideIfEmpty: Boolean = false,
    private val useSnapHelper: Boolean = false,
    private val scrollListener: RecyclerView.OnScrollListener? = null,
    viewId: Int = R.id.subitems
) : Component<RecyclerView>(viewId, RecyclerView::class.java) {

    protected var adapter: Adapter<*> = adapter
        private set

    private var view: RecyclerView? = null

    private var snapHelper: GravityPagerSnapHelper? = null

    fun setAdapter(componentAdapter: ComponentAdapter) {
        adapter = componentAdapter
        view?.swapAdapter(componentAdapter, false)
    }

    override fun onBind(view: RecyclerView) {
        this.view = view
        if (useSnapHelper) {
            // This is cleared first because a SnapHelper refuses to attach to a RecyclerView that
            // already has an OnFlingListener.
            view.onFlingListener = null
            snapHelper = GravityPagerSnapHelper(Gravity.START).also { it.attachToRecyclerView(view) }
        }
        ViewCompat.setNestedScrollingEnabled(view, false)
        // A layout manager must already be set on the view, or the !! throws.
        layoutManagerConfig?.let { it(view.layoutManager!!) }
        view.maybeHide(hideIfEmpty && adapter.itemCount == 0)
        view.swapAdapter(adapter, false)
        scrollListener?.let { view.addOnScrollListener(it) }
    }

    override fun onUnbind(view: RecyclerView) {
        // Passing true removes and recycles the existing child views along with the adapter.
        view.swapAdapter(null, true)
        scrollListener?.let(view::removeOnScrollListener)
        snapHelper?.attachToRecyclerView(null)
        snapHelper = null
    }
}
