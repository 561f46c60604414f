/*
 * Ties CorePagerAdapter to ComponentItem pages, taking the presenter that builds and removes page
 * views and the collector that supplies the items.
 */
package com.brarelia.newsappui.adapters.component;

import com.brarelia.newsappui.adapters.core.CorePagerAdapter;
import com.brarelia.newsappui.adapters.core.PagerCollector;
import com.brarelia.newsappui.adapters.core.PagerPresenter;

public class ComponentPagerAdapter extends CorePagerAdapter<ComponentItem> {
    public ComponentPagerAdapter(PagerPresenter<ComponentItem> presenter, PagerCollector<ComponentItem> collector) {
        super(presenter, collector);
    }
}
