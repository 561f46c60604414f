/*
 * Serves items from a fixed list to the adapter it is given; in circular mode a nonempty list
 * reports Int.MAX_VALUE items, and positions wrap onto the list by modulo.
 */
package com.brarelia.newsappui.adapters.core

import androidx.recyclerview.widget.RecyclerView

class BasicListCollector<T: Any>(
        private var list: List<T> = listOf(),
        private val circular: Boolean = false
): Collector<T> {

    private lateinit var adapter: RecyclerView.Adapter<*>

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    override fun getItem(i: Int): T {
        return if (circular) {
            list[i % list.size]
        }else{
            list[i]
        }
    }

    override fun getItemCount() = if (circular && list.isNotEmpty()) {
        Int.MAX_VALUE
    }else{
        list.size
    }

}
