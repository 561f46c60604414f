/*
 * Inflates each pager page from the item's layout, adds it to the container, binds the item's
 * components through a new ComponentBinder, and keeps that binder in a view tag so destroyItem can
 * unbind the components before removing the page.
 */
package com.brarelia.newsappui.adapters.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.core.PagerPresenter

open class ComponentPagerPresenter : PagerPresenter<ComponentItem> {

    override fun instantiate(container: ViewGroup, item: ComponentItem): View {
        val view = LayoutInflater.from(container.context).inflate(item.viewType, container, false)
        val componentBinder = ComponentBinder(view, item.viewType)
        container.addView(view)
        componentBinder.bindComponents(item.components)
        // destroyItem reads this tag back; a view without it is removed without unbinding.
        view.setTag(R.id.pagerBinderTag, componentBinder)
        return view
    }

    override fun destroyItem(collection: ViewGroup, `object`: Any) {
        val view = `object` as View
        (view.getTag(R.id.pagerBinderTag) as? ComponentBinder)?.unbind()
        collection.removeView(view)
    }

}
