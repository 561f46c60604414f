/*
 * Builds a tablet navigation drawer as a RecyclerView fed by a GroupedListCollector of component
 * items. Each section registered by addSection or addMeSection adds a header group to the
 * collector and an entry to the sections list, so a section's list position equals its group
 * index. updateSection loads feeds for a section from modelStore and replaces that group's rows on
 * the main thread. onResume refreshes every section, section-change events refresh only the
 * matching ones, and setSelected rebinds rows so the selection highlight follows selectedId.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.ClickActionComponent
import com.brarelia.newsappui.adapters.component.ComponentAdapter
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.DrawableComponent
import com.brarelia.newsappui.adapters.component.TextComponent
import com.brarelia.newsappui.adapters.component.feedComponentItem
import com.brarelia.newsappui.adapters.core.GroupedListCollector
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Navigation drawer for tablets.
 */
open class TabletDrawerFragment : NBCLeftDrawerFragment() {

    /**
     * Read by each feed row's selection predicate when it binds; only setSelected changes it.
     */
    var selectedId = ""
        private set

    /**
     * Index i here is group i in collector, because both adders append to the two together;
     * removing or reordering only one side would send feeds to the wrong header.
     */
    private val sections = ArrayList<Section>()
    protected val collector = GroupedListCollector<ComponentItem>()
    private val adapter = ComponentAdapter(collector)

    sealed class Section {
        class PlaylistSection protected constructor() : Section() {
            var type: Feed.PlaylistType? = null
                private set
        }
        class TypeSection(val type: Feed.Type) : Section()
        class Me : Section()
    }

    private fun addGroupWithHeader(header: String, items: List<ComponentItem>) {
        // Every header uses id 0L; the section's rows are passed as that group's items.
        val headerItem = ComponentItem(
                0L,
                0L,
                R.layout.section_header,
                listOf(textComponent(header))
        )
        collector.addGroup(headerItem, items)
    }

    /**
     * The row id is the hash of the string id, so "XXXsaved" keeps the same row id each time it is
     * built, and a click passes that string to onItemClick.
     */
    private fun drawerItem(id: String, title: String, @DrawableRes icon: Int): ComponentItem =
            ComponentItem(
                    id.hashCode().toLong(),
                    0L,
                    R.layout.drawer_item,
                    listOf(
                            textComponent(title),
                            DrawableComponent(icon),
                            ClickActionComponent { onItemClick(id) }
                    ))

    private fun makeDrawerItems(items: List<Feed>): List<ComponentItem> {
        // Feeds with no stories are dropped, so feeds with story counts 3, 0 and 5 give two rows.
        val filteredItems = items.filter { it.storyCount > 0 }
        return filteredItems.map { item ->
            feedComponentItem(item, R.layout.drawer_item, { onItemClick(it) }, { selectedId == it })
        }
    }

    private fun textComponent(text: String): TextComponent {
        return TextComponent(text)
    }

    private fun updateSection(section: Section, group: Int) {
        // The Me section has an empty source, so onNext never fires and its fixed rows stay as
        // added.
        val observable = when (section) {
            is Section.PlaylistSection -> modelStore.feedsByPlaylistType(section.type!!)
            is Section.TypeSection -> modelStore.feedsByType(section.type)
            is Section.Me -> Observable.empty<List<Feed>>()
        }
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ReportErrorObserver<List<Feed>>("updateSection:$section") {
                    override fun onNext(t: List<Feed>) {
                        // Replaces the whole group's rows with the new snapshot rather than
                        // merging.
                        collector.setList(group, makeDrawerItems(t))
                    }
                })
    }

    /**
     * Saved, history and settings rows are built once here and never reloaded by updateSection.
     */
    protected fun addMeSection() {
        sections.add(Section.Me())
        val saved = drawerItem("XXXsaved", getString(R.string.saved_item_title), R.drawable.options_saved)
        val history = drawerItem("XXXhistory", getString(R.string.history_item_title), R.drawable.options_history)
        val settings = drawerItem("XXXsettings", getString(R.string.settings_item_title), R.drawable.options_settings)
        addGroupWithHeader(getString(R.string.me_section_title), listOf(saved, history, settings))
    }

    /**
     * The group starts with only its header; rows arrive on the next onResume or a matching change
     * event.
     */
    protected fun addSection(section: Section, title: String) {
        sections.add(section)
        addGroupWithHeader(title, emptyList())
    }

    /**
     * Returns the RecyclerView itself, which onViewCreated casts back to attach the adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val rv = RecyclerView(inflater.context)
        rv.setBackgroundColor(ContextCompat.getColor(inflater.context, R.color.navmenu_background))
        rv.isVerticalScrollBarEnabled = false
        rv.setHorizontalScrollBarEnabled(false)
        return rv
    }

    fun onEventMainThread(event: FeedsService.Event.OnSectionChanged) {
        val change = event.feedResult.feed
        // For each section already known about, something has changed, so update just those snapshots.
        sections.forEachIndexed { i, section ->
            when (section) {
                is Section.PlaylistSection -> if(change.playlistType == section.type) {
                    updateSection(section, i)
                }
                is Section.TypeSection -> if (change.type == section.type) {
                    updateSection(section, i)
                }
                is Section.Me -> {
                    // Ignore.
                }
            }
        }
    }

    /**
     * Open so subclasses can handle ids such as the Me section's rows differently.
     */
    open fun onItemClick(id: String) {
        nbcActivity.showFront(id)
    }

    override fun onResume() {
        super.onResume()
        // For each section already known about, fetch current state.
        sections.forEachIndexed { i, section -> updateSection(section, i) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rv = view as RecyclerView
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * The data is unchanged; rebinding makes each row re-run its selectedId comparison.
     */
    fun setSelected(sectionId: String) {
        selectedId = sectionId
        // Re-bind components in visible rows.
        adapter.notifyDataSetChanged()
    }
}
