/*
 * Fills each {{key}} placeholder from vals, throwing MissingDataException for an unmapped key.
 */
package com.brarelia.newsappcommon.utils

import java.util.regex.Pattern

private val pattern = Pattern.compile("\\{\\{(.+?)\\}\\}")
fun String.stumplate(vals: Map<String, String>): String {
    val matcher = pattern.matcher(this)
    val buff = StringBuffer()

    while (matcher.find()) {
        val key = matcher.group(1)
        val sub = vals[key] ?: throw MissingDataException("No substituion for $key")

        // quoteReplacement keeps $ and backslash literal, so a value of "$5" stays "$5".
        @Suppress("NullableProblems") matcher.appendReplacement(buff, java.util.regex.Matcher.quoteReplacement(sub))
    }

    matcher.appendTail(buff)
    return buff.toString()
}
