package com.brarelia.newsappui.adapters.component

import android.util.SparseArray
import android.view.View
import com.brarelia.newsappcommon.instrumentation.NBCLog

/**
 * Binds components to the subviews of a parent view.
 * Used by view holders and pager presenters, taking the same viewType used in their ComponentItems.
 */
class ComponentBinder(val parentView: View, private val viewType: Int) {

    /**
     * Caches subview lookups by id, including misses, so later binds and unbinds skip
     * findViewById.
     */
    private val cachedViews = SparseArray<View>(4)
    private var boundComponents: List<Component<*>>? = null

    private fun getView(id: Int, optional: Boolean = false): View? {
        // A viewId of 0 targets the parent view itself.
        if (id == 0) {
            return parentView
        }
        // Uses indexOfKey rather than a null check, so a cached miss counts as a hit and is not
        // searched again.
        if (cachedViews.indexOfKey(id) >= 0) {
            return cachedViews.get(id)
        }
        val view = parentView.findViewById<View>(id)
        if (view == null && !optional) {
            NBCLog.w("ComponentAdapter", "ComponentViewHolder for ${viewType} ${Integer.toHexString(0)} " +
                    "no subview found in ${parentView} for id ${id}")
        }
        // Null is stored too, so a missing subview is searched for and logged only once.
        cachedViews.put(id, view)
        return view
    }

    /**
     * Configure each subview with its associated Component.
     */
    fun bindComponents(components: List<Component<*>>) {
        components.forEach { component ->
            getView(component.viewId)?.let { view ->
                component.bind(view)
            }
        }
        // Kept so that unbind reaches the same components that were last bound.
        boundComponents = components
    }

    /**
     * Clear any references components have to the View.
     */
    fun unbind() {
        boundComponents?.forEach { component ->
            getView(component.viewId)?.let { view ->
                component.unbind(view)
            }
        }
    }
}
