/*
 * Adapts a PagerCollector and a PagerPresenter to a ViewPager: the page count and items come from
 * the collector, the presenter builds and removes page views, and the returned View itself serves
 * as the page key.
 */
package com.brarelia.newsappui.adapters.core

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

open class CorePagerAdapter<T: Any>(private val presenter: PagerPresenter<T>, private val collector: PagerCollector<T>): PagerAdapter() {

    override fun destroyItem(collection: ViewGroup, position: Int, obj: Any) {
        presenter.destroyItem(collection, obj)
    }

    override fun getCount() = collector.getItemCount()

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        return presenter.instantiate(container, collector.getItem(position))
    }

    override fun isViewFromObject(view: View, any: Any) = view == any

}
