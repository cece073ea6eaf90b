/*
 * Formats nullable dates as text with SimpleDateFormat in the US locale. A null date gives null,
 * and a null format falls back to that function's default pattern.
 */
package app.cart

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    private fun formatOrNull(date: Date?, format: String): String? {
        return try {
            // A new formatter is built on each call, so no formatter instance is shared between
            // threads.
            date?.let { SimpleDateFormat(format, Locale.US).format(it) }
        } catch (e: ParseException) {
            null
        }
    }

    fun formatDate(date: Date?, format: String? = "yyyy.MM.dd"): String? {
        // If the given pattern yields null, which here means the date was null, the default
        // pattern is tried and also yields null.
        return format?.let { formatOrNull(date, it) } ?: formatOrNull(date, "yyyy.MM.dd")
    }

    fun formatDateTime(date: Date?, format: String? = "yyyy.MM.dd HH:mm"): String? {
        return format?.let { formatOrNull(date, it) } ?: formatOrNull(date, "yyyy.MM.dd HH:mm")
    }

    fun formatTime(date: Date?, format: String? = "HH:mm"): String? {
        return format?.let { formatOrNull(date, it) } ?: formatOrNull(date, "HH:mm")
    }

}
