/*
 * Sets a view's selected state from a lambda evaluated again on each bind.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import androidx.annotation.IdRes

class SelectionComponent(
  @IdRes id: Int = 0,
  private val isSelected: () -> Boolean
) : ViewComponent(id) {

  override fun onBind(view: View) {
    view.isSelected = isSelected()
  }

}
