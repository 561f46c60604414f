/*
 * Binds a ViewPager to the given PagerAdapter, with an optional page margin, page-change listener
 * and a sibling TabLayout, and detaches them on unbind. The adapter is set before the TabLayout is
 * linked, because setupWithViewPager reads the pager's current adapter.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import androidx.annotation.IdRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brarelia.newsappui.R

class GalleryPagerComponent(
  private val pagerAdapter: PagerAdapter,
  private val pagerAdapterListener: ViewPager.OnPageChangeListener? = null,
  private val hideIfEmpty: Boolean = false,
  @IdRes private val tabLayoutId: Int? = null,
  private val pageMargin: Int? = 0,
  @IdRes id: Int = R.id.itemview_gallery_pager
) : Component<ViewPager>(id, ViewPager::class.java) {

  override fun onBind(view: ViewPager) {

    // pageMargin defaults to 0, so the margin is set to 0 unless null is passed explicitly.
    pageMargin?.run { view.pageMargin = this }

    view.maybeHide(hideIfEmpty && pagerAdapter.count == 0)

    view.adapter = pagerAdapter
    pagerAdapterListener?.also { view.addOnPageChangeListener(it) }

    // The TabLayout is looked up in the pager's parent; the cast throws if that view is not a
    // TabLayout.
    tabLayoutId?.also {
      (view.parent as View).findViewById<View>(it).let { it as TabLayout }
        .apply {
          // Tabs show only for two or more pages: a count of 1 hides them.
          if(pagerAdapter.count < 2) {
            visibility = View.GONE
          } else {
            visibility = View.VISIBLE
          }
          // autoRefresh true keeps the tabs in step with later adapter data changes.
          setupWithViewPager(view, true)
        }
    }
  }

  override fun onUnbind(view: ViewPager) {
    view.adapter = null
    // Removes every page-change listener on the pager, not only the one added in onBind.
    view.clearOnPageChangeListeners()
  }

}
