package com.brarelia.newsappcommon.application

/**
 * No-op implementation: nothing is registered.
 */
class EmptyFabricManager : FabricManager {
    override fun register() {}
}
