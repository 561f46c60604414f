/*
 * Creates a page view for one data item under a parent, and removes a page given its page object.
 */
package com.brarelia.newsappui.adapters.core;

import android.view.View;
import android.view.ViewGroup;

public interface PagerPresenter<T> {
    View instantiate(ViewGroup parent, final T data);

    void destroyItem(ViewGroup viewGroup, Object object);
}
