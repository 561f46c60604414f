package com.brarelia.newsappui.adapters.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies items by position to a RecyclerView adapter; items are returned as Object.
 */
public interface Collector<T> {
    void setAdapter(RecyclerView.Adapter adapter);

    Object getItem(int position);

    int getItemCount();
}
