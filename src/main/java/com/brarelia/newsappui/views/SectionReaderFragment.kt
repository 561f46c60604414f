/*
 * Shows the stories of one section in a pager, starting from a given story. The section id lives
 * in the fragment arguments. The story query asks the model store for that section's stories,
 * including the current one and minus the Unknown and Promo types. It then drops non-breaking
 * link-outs, and each resulting list is wrapped in a StoryViewPagerAdapter.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.adapters.StoryViewPagerAdapter
import rx.Observable

open class SectionReaderFragment : StoryReaderFragment {
    private val excludedSet = setOf(NewsItem.Type.Unknown, NewsItem.Type.Promo)

    constructor() : super()

    constructor(
        sectionId: String,
        storyId: String,
        title: String?
    ) : super(storyId, title) {
        setSectionId(sectionId)
    }

    override fun getPrimarySectionId(): String = sectionId

    override fun getStoryQuery(): Observable<List<NewsItem>> {
        return modelStore
            .storiesForSectionIdIncludingStory(sectionId, storyId, excludedSet)
            .map { list ->
                filterStories(list)
            }
    }

    override fun getAdapter(itemList: List<NewsItem>): LifecyclePagerAdapter<*, *> {
        return StoryViewPagerAdapter(itemList)
    }

    val sectionId: String
        get() = arguments?.getString(ARGS_SECTION_ID) ?: ""

    /**
     * Writes nothing when arguments is null, and in that case sectionId reads back as an empty
     * string.
     */
    private fun setSectionId(sectionId: String) {
        arguments?.putString(ARGS_SECTION_ID, sectionId)
    }

    private val ARGS_SECTION_ID: String = "sectionId";

    // Link-out stories are dropped unless they are breaking news
    private fun filterStories(list: List<NewsItem>): List<NewsItem>
    {
        return list.filter {
            it.linkOut == null || it.isBreaking
        }
    }
}
