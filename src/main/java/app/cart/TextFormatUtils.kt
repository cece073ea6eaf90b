package app.cart

import android.content.Context
import android.util.TypedValue

import com.amulyakhare.textdrawable.TextDrawable

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import kotlin.math.roundToInt

object TextFormatUtils {

    fun digitsOnly(text: String?): String = (text ?: "").replace(Regex("[^\\d]"), "")

    /**
     * Converts a size in dp to pixels using the display metrics of the given context.
     */
    fun dpToPx(context: Context, dpSize: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpSize.toFloat(), context.resources.displayMetrics).roundToInt()
    }

    fun formatDecimal(input: BigDecimal, decimals: Int): String {
        // Pattern digits after the point allow up to four decimals, and trailing zeros are not
        // shown. Grouping uses a non-breaking space every 3 digits, and the decimal separator is
        // always '.' whatever the locale.
        val decimalFormatter = DecimalFormat("###,###.####").apply {
            decimalFormatSymbols = DecimalFormatSymbols().apply {
                groupingSeparator = '\u00A0' // Non breaking space
                decimalSeparator = '.'
            }

            groupingSize = 3
        }

        @Suppress("DEPRECATION")
        val scaledValue = input.setScale(decimals, BigDecimal.ROUND_FLOOR)
        return decimalFormatter.format(scaledValue)
    }

    fun buildLetterTile(text: String?): TextDrawable {
        // Only the first character of the text is shown. An empty or null text gives an empty
        // label.
        val firstLetter = (text ?: "").firstOrNull()?.toString() ?: ""
        return TextDrawable
            .builder()
            .beginConfig()
            .withBorder(4)
            .endConfig().roundRect(10)
            .build(firstLetter, ColorPalette.colorFor(text ?: ""))
    }

    /**
     * A valid number is exactly "010" followed by 8 digits once non-digits are removed, so
     * "010-1234-5678" passes.
     */
    private val PHONE_PATTERN = Regex("010(\\d{8})")
    fun isValidPhone(phoneNumber: String): Boolean =
        phoneNumber.isNotBlank() && PHONE_PATTERN.matches(digitsOnly(phoneNumber))
}
