/*
 * Property delegate for an int key that returns the given default when the key is absent. Every
 * assignment is saved with apply and then passed to the optional listener, even if unchanged.
 */
package app.core

import android.content.SharedPreferences
import kotlin.reflect.KProperty

internal class IntPreference(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Int,
    private val onChange: ((Int) -> Unit)?
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int =
        preferences.getInt(key, defaultValue)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        preferences.edit().putInt(key, value).apply()
        onChange?.invoke(value)
    }
}
