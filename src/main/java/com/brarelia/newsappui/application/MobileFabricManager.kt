/*
 * Subclasses BaseFabricManager for the mobile app, adding only a private fabric suffix field.
 */
package com.brarelia.newsappui.application

import android.app.Application

import com.brarelia.newsappcommon.application.BaseFabricManager

open class MobileFabricManager(app: Application) : BaseFabricManager(app) {
    private val fabricSuffix = ""
}
