/*
 * Keeps items sorted by natural order and reports changes to the attached adapter. setItem finds
 * the item by binary search, then either replaces an equal item in place or inserts the new one at
 * its sorted position; setItems replaces the whole list. The adapter must be set before either
 * call, since both notify it.
 */
package com.brarelia.newsappui.adapters.core

import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class OrderedListCollector<T: Comparable<T>>(
        list: List<T> = mutableListOf(),
        private val circular: Boolean = false
): Collector<T> {

    private lateinit var adapter: RecyclerView.Adapter<*>

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }
    private var list: MutableList<T> = list.sorted().toMutableList()

    private fun putAt(item: T, index: Int) {
        if (index >= 0) { // element already exists
            // A replacement is reported only if the new item's hash code differs from the old
            // one's.
            val oldHashCode = list[index].hashCode()
            list[index] = item
            if (list[index].hashCode() != oldHashCode) {
                adapter.notifyItemChanged(index)
            }
        }else{
            // When the item is absent, binarySearch returns minus the insertion point, minus one.
            // For [1, 3, 5] and 4 it returns -3, which gives insertion point 2.
            val insertionPoint = -index - 1

            if (insertionPoint < list.size) {
                list.add(insertionPoint, item)
                adapter.notifyItemInserted(insertionPoint)
            }else{
                list.add(item)
                adapter.notifyItemInserted(insertionPoint)
            }
        }
    }

    override fun getItem(i: Int): T {
        return if (circular) {
            list[i % list.size]
        }else{
            list[i]
        }
    }

    override fun getItemCount() = if (circular && list.size > 0) {
        Int.MAX_VALUE
    }else{
        list.size
    }

    fun setItem(item: T) {
        val index = Collections.binarySearch(list, item)
        putAt(item, index)
    }

    fun setItems(items: List<T>) {
        list = items.sorted().toMutableList()
        adapter.notifyDataSetChanged()
    }

}
