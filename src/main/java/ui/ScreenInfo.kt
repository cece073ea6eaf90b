package ui

import android.content.res.Configuration

/**
 * Size class and orientation of a configuration; tablets are 600dp and wider at their smallest side.
 */
class ScreenInfo(private val configuration: Configuration) {

    /**
     * For example, a 411dp phone is not a tablet, but a device at exactly 600dp is.
     */
    fun isTablet() = configuration.smallestScreenWidthDp >= 600

    fun isLandscape() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
