/*
 * Factories on SharedPreferences that bind a key to a delegate, so a property declared with `by`
 * reads and writes that key directly; only the boolean and int forms accept a change listener.
 */
package app.core

import android.content.SharedPreferences

internal fun SharedPreferences.booleanPreference(
    key: String,
    onChange: ((Boolean) -> Unit)? = null
) = BooleanPreference(this, key, onChange)

internal fun SharedPreferences.intPreference(
    key: String,
    defaultValue: Int = 0,
    onChange: ((Int) -> Unit)? = null
) = IntPreference(this, key, defaultValue, onChange)

internal fun SharedPreferences.stringPreference(
    key: String,
    defaultValue: String = ""
) = StringPreference(this, key, defaultValue)

internal fun SharedPreferences.nullableStringPreference(key: String) =
    NullableStringPreference(this, key)
