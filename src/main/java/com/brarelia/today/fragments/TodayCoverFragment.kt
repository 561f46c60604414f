package com.brarelia.today.fragments

import com.brarelia.newsappcommon.model.storables.Feed

class TodayCoverFragment : TodayFrontFragment {
    /**
     * No-arg form for framework recreation: empty section id, no title, no title logo.
     */
    constructor(): this("", null, 0)
    constructor(sectionId: String, sectionTitle: String? = null, titleLogo: Int = 0) : super(sectionId, sectionTitle, titleLogo)

    /**
     * The Cover feed never sets the title here.
     */
    override fun setTitleOnRefresh(feed: Feed?, sectionTitle: String?) {
        // This is a no-op to keep us from setting the title from the Cover feed.
    }
}
