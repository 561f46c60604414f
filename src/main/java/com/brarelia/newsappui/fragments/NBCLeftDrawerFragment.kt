package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappui.activities.NBCLeftDrawerActivity
import com.brarelia.newsappui.injection.D

open class NBCLeftDrawerFragment : NBCFragment() {
  protected val modelStore: LegacyModelStore = D.I().legacyModelStore;

  /**
   * Throws when detached or hosted by any other activity.
   */
  protected fun getNbcActivity(): NBCLeftDrawerActivity {
    return activity as NBCLeftDrawerActivity
  }
}
