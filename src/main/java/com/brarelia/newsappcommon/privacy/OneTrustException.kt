package com.brarelia.newsappcommon.privacy

import com.onetrust.otpublishers.headless.Public.Response.OTResponse

/**
 * Exceptions raised by OneTrustManager.
 */
data class OneTrustException(private val response: OTResponse) : Exception(response.responseMessage)
