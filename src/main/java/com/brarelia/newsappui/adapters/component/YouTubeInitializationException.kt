package com.brarelia.newsappui.adapters.component

/**
 * Reported when a `Youtube` thumbnail view fails to initialize.
 */
class YouTubeInitializationException(msg:String) : RuntimeException(msg)
