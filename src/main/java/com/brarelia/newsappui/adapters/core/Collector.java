package com.brarelia.newsappui.adapters.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies items by position to a RecyclerView adapter.
 */
public interface Collector<T> {
    void setAdapter(RecyclerView.Adapter adapter);

    T getItem(int position);

    int getItemCount();
}
