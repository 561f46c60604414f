package com.brarelia.newsappcommon.application

/**
 * Registers the app with a crash reporting service.
 */
interface FabricManager {
    fun register()
}
