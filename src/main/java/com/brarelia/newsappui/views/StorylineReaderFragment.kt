/*
 * Pages through storyline items with StorylinePagerAdapter. The first time each instance resumes,
 * it also shows a hint in a toast. The toast uses a custom padded text view with a light gray
 * background, placed at the bottom center.
 */
package com.brarelia.newsappui.views

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.adapters.StorylinePagerAdapter

class StorylineReaderFragment : SectionReaderFragment {
    /**
     * A no-argument constructor lets the framework recreate the fragment.
     */
    constructor() {}
    constructor(sectionId: String, storyId: String, title: String?) : super(sectionId, storyId, title)

    override fun getAdapter(data: List<NewsItem>): LifecyclePagerAdapter<*, *> {
        return StorylinePagerAdapter(sectionId, data)
    }

    /**
     * Kept only in memory, so a newly created instance shows the hint again.
     */
    private var hintShown = false

    override fun onResume() {
        super.onResume()
        if (!hintShown) {
            hintShown = true
            val toast = Toast(activity)
            val text = TextView(activity)
            text.setBackgroundColor(ContextCompat.getColor(text.context, R.color.lighterGray))
            text.text = getString(R.string.continuing_coverage_hint)
            val padding = text.resources.getDimensionPixelSize(R.dimen.spacing_large)
            text.setPadding(padding, padding, padding, padding)
            toast.view = text
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0, 0)
            toast.show()
        }
    }

}
