package com.brarelia.newsappui.utils

import android.net.Uri

/**
 * Returns `true` if each parameter in this [Uri] is also present in the [other] [Uri], `false` otherwise.
 * It doesn't matter if [other] has new, extra parameters not in this [Uri], for comparison.
 */
fun Uri.equalsIgnoringNewQueryParameters(other: Uri): Boolean {
  // If another scheme, authority, and path are equal, do further validation
  if (scheme != other.scheme || authority != other.authority || path != other.path) {
    return false
  }

  // The check goes one way only. With this ?a=1 and other ?a=1&b=2 it returns true. Swapped, it
  // returns false.
  val parameterNames = queryParameterNames
  if (parameterNames.isEmpty()) {
    return true
  }

  for (parameterName in parameterNames) {
    val parameterValues = getQueryParameters(parameterName)
    val otherParameterValues = other.getQueryParameters(parameterName)

    // containsAll ignores order and repeats, so a=1&a=1 matches a=1.
    if (!otherParameterValues.containsAll(parameterValues)) {
      return false
    }
  }

  return true
}
