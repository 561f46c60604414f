/*
 * Supplies pager items by position, together with their total count.
 */
package com.brarelia.newsappui.adapters.core;

public interface PagerCollector<T> {
    T getItem(int position);

    int getItemCount();
}
