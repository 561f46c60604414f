/*
 * A CoreAdapter over ComponentItem rows, shown through a ComponentPresenter built from
 * configurator; @JvmOverloads lets Java callers omit the configurator and the view type override.
 */
package com.brarelia.newsappui.adapters.component

import com.brarelia.newsappui.adapters.core.Collector
import com.brarelia.newsappui.adapters.core.CoreAdapter

open class ComponentAdapter @JvmOverloads constructor(private val collector: Collector<ComponentItem>, configurator: (ComponentViewHolder) -> Unit = {}, viewTypeOverride: Int? = null): CoreAdapter<ComponentItem, ComponentViewHolder>(
    ComponentPresenter(configurator),
    collector,
    viewTypeOverride
)
