package com.brarelia.newsappcommon.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.brarelia.newsappcommon.injection.D

/**
 * Provides the configuration for cast framework, through the use of the application ID assigned by 
 * Google Cast.
 */
open class CastOptionsProvider : OptionsProvider {
  /**
   * The receiver ID comes from the app config held by D.I(), which must be ready whenever the cast
   * framework asks for options.
   */
  override fun getCastOptions(context: Context): CastOptions {
    return CastOptions.Builder()
      .setReceiverApplicationId(D.I().appConfig.config.castApplicationId)
      .build()
  }

  /**
   * No extra session providers, so only the default cast session is used.
   */
  override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
    return null
  }
}
