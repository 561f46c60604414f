package com.brarelia.newsappui.adapters.component

/**
 * An item to be added to a ComponentAdapter
 *
 * Items are ordered by their sort order.
 *
 * @param id       The item's id
 * @param order    The item's sort order
 * @param viewType the layout id of the item
 * @param components the components the binder should configure when displaying this item
 */
open class ComponentItem(val id: Long, private val order: Long, val viewType: Int, val components: List<Component<*>> = emptyList())
    : Comparable<ComponentItem> {

    /**
     * viewType is inflated as a layout resource, and 0 is not a valid resource id.
     */
    init {
        if (viewType == 0) {
            throw RuntimeException("You must pass an inflatable layout id as viewType")
        }
    }

    /**
     * To support passing only one component instead of a list
     */
    constructor(id: Long, order: Long, viewType: Int, component: Component<*>) : this(id, order, viewType, listOf(component))

    /**
     * Compares items by their sort order
     */
    override operator fun compareTo(other: ComponentItem): Int {
        // Positive when this item sorts after the other. For example, orders 5 and 3 give a
        // positive value, so the item with order 3 comes first.
        return order.compareTo(other.order)
    }

}
