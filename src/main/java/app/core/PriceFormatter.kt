package app.core

import java.math.BigInteger
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * Price formatting utility.
 * Uses a non-breaking space as grouping separator.
 */
object PriceFormatter {
    
    private const val GROUPING_SIZE = 3
    private const val NBSP = '\u00A0' // Non-breaking space
    
    /**
     * Formats a price amount with thousand separators.
     * Example: 1000000 -> "1 000 000"
     */
    fun format(amount: BigInteger): String {
        // Default-locale symbols, with only the grouping separator replaced so groups never wrap
        // across lines.
        val symbols = DecimalFormatSymbols().apply {
            groupingSeparator = NBSP
        }
        // The pattern allows no fraction digits, so "###,###" prints whole numbers only, grouped
        // in threes: 1234567 gives "1 234 567".
        val formatter = DecimalFormat("###,###", symbols).apply {
            groupingSize = GROUPING_SIZE
        }
        return formatter.format(amount)
    }
}
