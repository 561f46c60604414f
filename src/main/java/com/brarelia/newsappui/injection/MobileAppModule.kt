/*
 * Supplies mobile-side dependencies on top of AppModule, covering casting, text sizing, caption
 * styling, the fabric manager, media sessions and referrer handling. Each property is built by a
 * lazy delegate on first read, and that same instance is returned afterward. Subclasses must
 * supply buildTypeVals and may override the open properties.
 */
package com.brarelia.newsappui.injection

import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.injection.AppModule
import com.brarelia.newsappui.application.MobileFabricManager
import com.brarelia.newsappui.application.NBCMobileApplication
import com.brarelia.newsappui.utils.MediaSessionHelper
import com.brarelia.newsappui.utils.MobileBuildTypeVals
import com.brarelia.newsappui.views.MobileCaptionStyler
import com.brarelia.newsappui.views.TextSizer
import com.brarelia.newsappui.web.AppReferrerHelper

abstract class MobileAppModule(val mobileApplication: NBCMobileApplication) : AppModule(mobileApplication) {

    abstract val buildTypeVals: MobileBuildTypeVals

    override val castManager: CastManager by lazy { CastManager() }
    /**
     * Built from the base module's sharedPreferences and resources, so the first read of textSizer
     * also reads those.
     */
    open val textSizer: TextSizer by lazy { TextSizer(sharedPreferences, resources) }
    override val captionStyler: MobileCaptionStyler by lazy { MobileCaptionStyler() }
    override val fabricManager: MobileFabricManager by lazy { MobileFabricManager(application) }
    private val mediaSessionHelper by lazy { MediaSessionHelper(context) }
    open val appReferrerHelper: AppReferrerHelper by lazy { AppReferrerHelper() }
}
