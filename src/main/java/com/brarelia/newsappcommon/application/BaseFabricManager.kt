package com.brarelia.newsappcommon.application

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brarelia.newsappcommon.utils.once

/**
 * Shared logic for registering crash metrics, but
 * left to the app to set up Fabric themselves.
 */
abstract class BaseFabricManager(private val app: Application) : FabricManager {

  /**
   * Kept in a once wrapper so register can be called repeatedly without redoing the Crashlytics
   * setup.
   */
  private val doRegister = once {
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
  }

  /**
   * Hook for apps to register with a crash reporting service
   */
  override fun register() = doRegister()

}
