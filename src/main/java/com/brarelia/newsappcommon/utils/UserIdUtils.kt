package com.brarelia.newsappcommon.utils

import android.content.SharedPreferences
import java.util.UUID

/**
 * Generates and stores a random user id for use in analytics logging
 */
class UserIdUtils(prefs: SharedPreferences) {
    private val userIdPrefKey = "deepalyticsUserId"

    var userId: String = ""
        private set

    init {
        // check if there is a stored user id in prefs
        userId = prefs.getString(userIdPrefKey, "") ?: ""

        // An absent or empty stored value counts as no id; the new UUID is saved for later
        // instances.
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString()

            // store the new user id in prefs
            prefs.edit().putString(userIdPrefKey, userId).apply()
        }
    }
}
