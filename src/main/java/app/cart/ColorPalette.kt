package app.cart

import kotlin.math.abs

object ColorPalette {
    private val colors: List<Int> = listOf(
        0xFFDCEEFD.toInt(), 0xFFD4EAFC.toInt(),
        0xFFCCE7FC.toInt(), 0xFFC4E3FB.toInt(),
        0xFFBDDFFB.toInt(), 0xFFB5DCFB.toInt(),
        0xFFADD8FA.toInt(), 0xFFA5D4FA.toInt(),
        0xFF9ED1F9.toInt(), 0xFF96CDF9.toInt(),
        0xFF8EC9F8.toInt(), 0xFF87C6F8.toInt(),
        0xFF7FC2F8.toInt(), 0xFF77BEF7.toInt(),
        0xFF6FBBF7.toInt(), 0xFF68B7F6.toInt(),
        0xFF60B3F6.toInt(), 0xFF58B0F6.toInt()
    )

    @JvmStatic
    fun colorFor(key: Any): Int {
        // The same key always gives the same shade. Taking abs after the modulo keeps the index
        // from going negative.
        return colors[abs(key.hashCode() % colors.size)]
    }
}
