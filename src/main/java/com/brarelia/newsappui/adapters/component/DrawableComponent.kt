/*
 * Sets an image resource, and optionally a background color, on an ImageView, and hides the view
 * when hideIfEmpty is set and the drawable id is null or not positive.
 */
package com.brarelia.newsappui.adapters.component

import android.widget.ImageView
import com.brarelia.newsappui.R

/**
 * Custom component that sets a drawable resource on an ImageView.
 */
class DrawableComponent(
        private var drawableId: Int?, private val backgroundColor: Int? = null,
        private val hideIfEmpty: Boolean = false,
        viewId: Int = R.id.itemview_icon) : Component<ImageView>(
        viewId, ImageView::class.java) {

    private var imageView: ImageView? = null

    override fun onBind(view: ImageView) {
        imageView = view
        if (drawableId != null) {
            // With hideIfEmpty, an id of 0 or below hides the view, yet setImageResource still
            // runs with that id.
            maybeHide(view, hideIfEmpty && drawableId!! <= 0)
            backgroundColor?.let {
                view.setBackgroundColor(it)
            }
            view.setImageResource(drawableId!!)
        } else {
            maybeHide(view, hideIfEmpty)
        }
    }
}
