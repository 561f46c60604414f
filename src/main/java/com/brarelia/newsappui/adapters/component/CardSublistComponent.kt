package com.brarelia.newsappui.adapters.component

import androidx.recyclerview.widget.RecyclerView
import com.brarelia.newsappui.R

class CardSublistComponent(adapter: RecyclerView.Adapter<*>): SublistComponent(adapter, null, true) {
    override fun onBind(view: RecyclerView) {
        // Height follows a 16:9 ratio per item, capped at the max card content height
        view.minimumHeight = Math.min(view.width*9*adapter.itemCount/16, view.resources.getDimension(R.dimen.cover_card_content_max_height).toInt())
        super.onBind(view)
    }
}
