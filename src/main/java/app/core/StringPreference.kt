/*
 * String-key property delegate that uses the given default, or an empty string if the lookup still
 * returns null; writes are saved with apply and have no listener.
 */
package app.core

import android.content.SharedPreferences
import kotlin.reflect.KProperty

internal class StringPreference(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: String
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String =
        preferences.getString(key, defaultValue) ?: ""

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
