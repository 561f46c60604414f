package com.brarelia.newsappui.adapters.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds data items of type T to RecyclerView view holders and detaches them.
 */
public interface Presenter<T, VH extends RecyclerView.ViewHolder> {

    long getItemId(final T data);

    int getViewType(T data);

    VH createViewHolder(View v, int viewType);

    void present(final T data, VH holder);

    void detach(VH holder);

}
