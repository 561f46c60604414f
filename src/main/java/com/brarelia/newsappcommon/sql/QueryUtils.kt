package com.brarelia.newsappcommon.sql

/**
 * Sanitize [queryString] so that there arent any unexpected characters
 * that could result in usage of accessing the database in unexpected ways
 * by manipulating input of the user.
 *
 * Allowed characters: alphanumeric, space, underscore, ' and "
 * Special: ' will be replaced with ''
 */
fun sanitizeQueryForDB(queryString: String): String {
    // Quotes are doubled after filtering, so it's becomes it''s; double quotes are kept unchanged.
    return queryString
        .trim()
        .replace(Regex("[^a-zA-Z0-9'\" _]"), "")
        .replace(Regex("'"), "''")
}
