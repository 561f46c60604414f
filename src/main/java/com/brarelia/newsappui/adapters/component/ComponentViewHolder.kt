/*
 * Gives each recycler holder one ComponentBinder, built from its view and view type.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ComponentViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
    val binder = ComponentBinder(view, viewType)
}
