package com.brarelia.newsappcommon.sql

/**
 * Sanitize [queryString] so that there arent any unexpected characters
 * that could result in usage of accessing the database in unexpected ways
 * by manipulating input of the user.
 *
 * Allowed characters: alphanumeric, space, underscore, ' and "
 */
fun sanitizeQueryForDB(queryString: String): String {
    return queryString
        .trim()
        .replace(Regex("[^a-zA-Z0-9'\" _]"), "")
}
