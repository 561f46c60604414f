package com.brarelia.newsappui.adapters.core;

/**
 * Counterpart of Collector for pagers, with no adapter hook.
 */
public interface PagerCollector<T> {
    Object getItem(int position);

    int getItemCount();
}
