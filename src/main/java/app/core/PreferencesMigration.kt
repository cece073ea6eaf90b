/*
 * Deletes the dev_api_endpoint key when the recorded preferences version is below 1; the version
 * is only read here.
 */
package app.core

import android.content.SharedPreferences

object PreferencesMigration {

    fun migrate(preferences: SharedPreferences, preferencesUtil: UserPreferences) {
        val version = preferencesUtil.preferencesVersion
        if (version < 1) {
            preferences.edit().remove("dev_api_endpoint").apply()
        }
    }
}
