/*
 * Base for fragments that run in NBCLeftDrawerActivity. It gives them the shared legacy model
 * store and the activity as its own type.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappui.activities.NBCLeftDrawerActivity
import com.brarelia.newsappui.injection.D

open class NBCLeftDrawerFragment : NBCFragment() {
  @JvmField protected val modelStore: LegacyModelStore = D.I().legacyModelStore;

  protected val nbcActivity: NBCLeftDrawerActivity
    get() = activity as NBCLeftDrawerActivity
}
