package com.brarelia.newsappui.adapters.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds data objects, passed as Object, to RecyclerView view holders and detaches them.
 */
public interface Presenter<T, VH extends RecyclerView.ViewHolder> {

    long getItemId(final Object data);

    int getViewType(Object data);

    VH createViewHolder(View v, int viewType);

    void present(final Object data, VH holder);

    void detach(VH holder);

}
