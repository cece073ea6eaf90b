/*
 * A property delegate that reads a String under a fixed key, giving null when it is missing;
 * assigning null removes the key.
 */
package app.core

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class NullableStringPreference(private val preferences: SharedPreferences, private val key: String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        return preferences.getString(key, null)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}
