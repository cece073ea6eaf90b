/*
 * Converts between UI locales and their lowercase codes, such as "ru" for RU.
 */
package com.valmebex.mobile.market.model

import java.util.Locale

enum class UiLocale {

    UZ, RU, EN, KO;

    fun stringValue() = name.lowercase(Locale.US)

    companion object {
        fun fromString(string: String?): UiLocale {
            UiLocale.values().forEach {
                if (it.stringValue() == string) {
                    return it
                }
            }
            // Null, unknown or uppercase strings fall back to UZ.
            return UZ
        }
    }
}
