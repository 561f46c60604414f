/*
 * Hosts a StoryView that loads the page named by the "url" argument and passes the pause, resume,
 * stop and destroy callbacks on to it. The view is built in onCreateView, and onPause, onResume
 * and onStop dereference it with !!, so they need onCreateView to have run first.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.StoryView

class SimpleWebFragment() : NBCNavFragment() {
  private var storyView: StoryView? = null

  constructor(url: String) : this() {
    arguments?.putString("url", url)
    arguments?.putInt(ARGS_TITLE_LOGO, R.drawable.nav_bar_logo)
  }

  override fun getBackEvent(): Nothing? = null

  override fun getMenuRes(): Int = R.menu.menu_stripped

  override fun getPrimarySectionId(): String = ""

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?, savedInstanceState: Bundle?
  ): StoryView {
    val context = requireContext()
    storyView = StoryView(context, null)
    // Gives the view a reference back to this fragment.
    storyView!!.webFragment = this
    // Falls back to an empty string when no url argument is present.
    val urlString = arguments?.getString("url") ?: ""
    storyView!!.loadUrl(urlString)
    storyView?.requestFocus()
    storyView!!.setVisibleHint(true)

    return storyView as StoryView
  }

  override fun trackDisplayEvent() {
    // Display events are not tracked for web content
  }

  override fun onDestroy() {
    // Safe call, since the view may never have been created.
    storyView?.onDestroy()
    super.onDestroy()
  }

  override fun onPause() {
    storyView!!.onPause()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    storyView!!.onResume()
  }

  override fun onStop() {
    storyView!!.onStop()
    super.onStop()
  }
}
