/*
 * Small UI helpers shared by screens: money formatting, theme color lookup, typed activity
 * launching and text coloring that tolerates a null view.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.math.BigInteger
import kotlin.reflect.KClass

fun formatAmount(value: BigInteger?, suffix: String = "₩"): String {
    // A null amount prints as zero, and the non-breaking space keeps the number and suffix on one
    // line.
    return "${PriceFormatter.format(value ?: BigInteger.ZERO)}\u00A0${suffix}"
}

fun View.resolveThemeColor(colorRes: Int): Int {
    return ContextCompat.getColor(context, colorRes)
}

fun Context.startActivityOf(
    activityClass: KClass<out Activity>,
    configure: ((Intent) -> Unit)? = null
) {
    val intent = Intent(this, activityClass.java)
    // configure runs before the start, so extras and flags land on the launched intent.
    configure?.invoke(intent)
    this.startActivity(intent)
}

fun TextView?.applyThemeTextColor(colorRes: Int) {
    if (this != null) {
        setTextColor(resolveThemeColor(colorRes))
    }
}
