/*
 * Drives a RecyclerView by reading items and counts from a Collector and handing view creation,
 * binding, ids and view types to a Presenter. The constructor registers the adapter with its
 * collector, so the collector can send change notifications back. View types double as layout
 * resources: the value the presenter returns for an item is inflated directly in
 * onCreateViewHolder. An optional entrance animation plays on each attached view until one second
 * after the first animated attach.
 */
package com.brarelia.newsappui.adapters.core

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.brarelia.newsappui.injection.D

open class CoreAdapter<T, VH: RecyclerView.ViewHolder>(private val presenter: Presenter<T, VH>, private val collector: Collector<T>, private var animRes: Int?): RecyclerView.Adapter<VH>() {

    private val context: Context = D.I().context
    /**
     * Set on the first animated attach; once it is non-null, no further timer is posted.
     */
    private var stopAnimationRunnable: Runnable? = null

    init {
        collector.setAdapter(this)
    }


    private fun setAnimation(view: View) {
        if (animRes != null) {
            view.startAnimation(AnimationUtils.loadAnimation(context, animRes!!))
            // Animate only the items shown during the first second
            if (stopAnimationRunnable == null) {
                stopAnimationRunnable = Runnable {
                    // With animRes cleared, setAnimation skips every later attach, so only views
                    // attached in that first second animate.
                    animRes = null
                }
                val handler = Handler()
                handler.postDelayed(stopAnimationRunnable!!, 1000)
            }
        }
    }

    fun getItem(i: Int): T {
        return collector.getItem(i)
    }

    final override fun getItemCount() = collector.getItemCount()

    final override fun getItemId(i: Int): Long {
        return presenter.getItemId(getItem(i))
    }


    override fun getItemViewType(i: Int) = presenter.getViewType(collector.getItem(i))

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        presenter.present(getItem(position), viewHolder)
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return presenter.createViewHolder(view, viewType)
    }

    override fun onViewAttachedToWindow(viewHolder: VH) {
        setAnimation(viewHolder.itemView)
    }

    override fun onViewDetachedFromWindow(viewHolder: VH) {
        viewHolder.itemView.clearAnimation()
    }

    override fun onViewRecycled(holder: VH) {
        presenter.detach(holder)
    }

}
