/*
 * Flattens an ordered list of groups, each with an optional header, into one position range for a
 * RecyclerView adapter. Every lookup walks the groups from the start through getIndexPath. A
 * header takes position 0 of its group only when it is non-null and the group has items, so empty
 * groups take no positions. setList needs setAdapter to have run first.
 */
package com.brarelia.newsappui.adapters.core

import androidx.recyclerview.widget.RecyclerView

class GroupedListCollector<T: Any>(): Collector<T> {

    /**
     * groups and headers are parallel lists; addGroup appends to both, so one group index
     * addresses both.
     */
    private val groups = ArrayList<MutableList<T>>()
    private val headers = ArrayList<T?>()
    private lateinit var adapter: RecyclerView.Adapter<*>

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    data class IndexPath(val group: Int, val offset: Int)

    fun addGroup(header: T?, items: List<T> = listOf()) {
        headers.add(header)
        groups.add(ArrayList(items))
    }

    /**
     * Subtracts each group's size until the offset goes negative; offsetInGroup keeps the offset
     * within the last group. With sizes 3 and 2, index 4 gives IndexPath(1, 1). Empty groups take
     * no positions and are skipped.
     */
    fun getIndexPath(index: Int): IndexPath {
        var group = -1
        var offset = index
        var offsetInGroup = 0

        while (offset >= 0) {
            group += 1
            val currentGroupSize = groupSize(group)
            offsetInGroup = offset
            offset -= currentGroupSize
        }

        offset = offsetInGroup

        return IndexPath(group, offset)
    }

    override fun getItem(index: Int): T {
        val indexPath = getIndexPath(index)

        // Offset 0 is the header when one is counted; otherwise headerOffset shifts the item
        // offsets down by one. For a header with items [a, b], offset 2 maps to b.
        return if (indexPath.offset == 0 && headers[indexPath.group] != null) {
            headers[indexPath.group]!!
        }else{
            groups[indexPath.group][indexPath.offset - headerOffset(indexPath.group)]
        }
    }

    override fun getItemCount(): Int {
        var count = 0

        for (i in 0 until groups.size) {
            count += groupSize(i)
        }

        return count
    }

    fun groupSize(index: Int): Int {
        return groups[index].size + headerOffset(index)
    }

    fun headerOffset(index: Int): Int {
        return if (headers[index] == null || groups[index].size == 0) {
            0
        }else{
            1
        }
    }

    fun setList(index: Int, items: List<T>) {
        groups[index] = items.toMutableList()
        adapter.notifyDataSetChanged()
    }

}
