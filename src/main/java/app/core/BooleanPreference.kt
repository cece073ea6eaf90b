/*
 * Property delegate that reads a boolean key with false as the default. Each write is saved with
 * apply and then passed to the optional listener, even when the value is unchanged.
 */
package app.core

import android.content.SharedPreferences
import kotlin.reflect.KProperty

internal class BooleanPreference(
    private val preferences: SharedPreferences,
    private val key: String,
    private val onChange: ((Boolean) -> Unit)?
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
        preferences.getBoolean(key, false)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
        onChange?.invoke(value)
    }
}
