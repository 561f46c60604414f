package com.brarelia.newsappcommon.utils

/**
 * Thrown when required data is missing, e.g. a template value with no substitution.
 */
class MissingDataException(msg:String) : RuntimeException(msg)
