package com.brarelia.newsappui.adapters.component;

import com.brarelia.newsappui.adapters.core.CorePagerAdapter;

/**
 * Pager adapter fixed to ComponentItem; all behaviour comes from CorePagerAdapter.
 */
public class ComponentPagerAdapter extends CorePagerAdapter<ComponentItem> {
}
