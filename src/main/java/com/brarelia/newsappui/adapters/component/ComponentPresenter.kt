/*
 * Connects ComponentItems to a recycler presenter: each holder is created with its own binder and
 * passed to the configurator, present binds the item's components into it, detach unbinds them,
 * and item id and view type come straight from the item.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import com.brarelia.newsappui.adapters.core.Presenter

open class ComponentPresenter(private val configurator: (ComponentViewHolder) -> Unit) : Presenter<ComponentItem, ComponentViewHolder> {
    override fun createViewHolder(parent: View, viewType: Int) : ComponentViewHolder {
        return ComponentViewHolder(parent, viewType).apply {
            configurator(this)
        }
    }

    override fun detach(holder: ComponentViewHolder) {
        holder.binder.unbind()
    }

    override fun getItemId(item: ComponentItem): Long {
        return item.id
    }

    override fun getViewType(item: ComponentItem): Int {
        return item.viewType
    }

    override fun present(item: ComponentItem, holder: ComponentViewHolder) {
        holder.binder.bindComponents(item.components)
    }
}
