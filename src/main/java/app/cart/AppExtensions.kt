/*
 * Shared Kotlin extensions for the cart screens: null-to-default helpers, won and decimal price
 * formatting, product price, image and variant lookups, view visibility and inflation shortcuts,
 * Picasso loading with an offline-first retry, and activity launch helpers. The formatting helpers
 * chain together: formatPrice passes to formatPriceWithSuffix, which uses
 * TextFormatUtils.formatDecimal, and formatWonRounded truncates before calling formatWon.
 * setHtmlText hands image tags to HtmlImageGetter. displayPrice reads the product's
 * selectedVariant, so updateSelectedVariant must run after an option changes for the price to
 * follow.
 */
package app.cart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.valmebex.mobile.market.model.Product

import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import androidx.core.content.ContextCompat

import java.math.BigDecimal
import java.util.Locale

import kotlin.math.abs
import kotlin.reflect.KClass

fun BigDecimal?.orZero() = this ?: BigDecimal.ZERO

fun TextView.setHtmlText(html: String?) {
    if (html == null) {
        text = null
        return
    }
    val imageGetter = HtmlImageGetter(this)

    // Older platforms lack the flags overload, so the deprecated form is used below API N;
    // FROM_HTML_MODE_LEGACY keeps the same block spacing on newer ones.
    text = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        @Suppress("DEPRECATION")
        Html.fromHtml(html, imageGetter, null)
    } else {
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
    }
}

fun TextView.setPriceText(price: Int) {
    text = price.formatWon()
}

fun TextView.strikeThrough() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}
fun String?.ifNotBlank(action: (String) -> Unit) {
    if (!isNullOrBlank()) {
        action(this)
    }
}

fun Boolean?.orFalse(): Boolean = this ?: false

fun View.setVisibleIf(condition: Boolean?) {
    visibility = if (condition == true) View.VISIBLE else View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Accepts a stored Long, or any extra whose string form parses as a Long: a stored String "42"
 * gives 42, while a missing extra or "abc" gives 0.
 */
fun Intent.getLongExtra(name: String): Long {
    return when (val value = getSerializableExtra(name)) {
        is Long -> value.toLongOrZero()
        else -> value?.toString()?.toLongOrNull().toLongOrZero()
    }
}

fun Long?.toLongOrZero(): Long = this ?: 0


/**
 * The sign goes before the currency symbol, so -1500 becomes "-₩1,500" and null becomes "₩0".
 */
fun Int?.formatWon(): String {
    val value = this ?: 0
    val sign = if (value < 0) "-" else ""
    return sign + String.format(Locale.KOREA, "₩%,d", abs(value))
}

fun BigDecimal?.formatWonRounded(): String {
    @Suppress("DEPRECATION")
    val value = this?.setScale(0, BigDecimal.ROUND_DOWN)?.toBigIntegerExact()?.toInt() ?: 0
    return value.formatWon()
}

fun BigDecimal?.formatPrice(decimals: Int = 2, suffix: String = "₩"): String = formatPriceWithSuffix(decimals, suffix)

/**
 * A value of 12345.678 with two decimals and suffix "kg" is floored to 12345.67 and printed with
 * non-breaking spaces as "12 345.67 kg". A blank suffix drops the space; formatPrice differs only
 * in defaulting the suffix to "₩".
 */
fun BigDecimal?.formatPriceWithSuffix(decimals: Int = 2, suffix: String = ""): String {
    val formatted = TextFormatUtils.formatDecimal(this.orZero(), decimals)

    return if (suffix.isNotBlank()) {
        "$formatted\u00A0${suffix}" // non-breaking space keeps the number and its suffix on one line
    } else {
        formatted
    }
}

val Product.displayPrice: Int
    get() {
        // A sale or an ignored variant price means the base price is shown. Otherwise the variant
        // amount is truncated to an Int, so 12500.9 becomes 12500, and a zero or missing amount
        // falls back to price.
        return if (isSale || ignoreVariantPrice.orFalse()) {
            price
        } else {
            selectedVariant?.amount.orZero().toInt().takeIf { it > 0 } ?: price
        }
    }

val Product.mainImageUrl: String
    get() {
        // Uses the first image in the list when no primary URL is set, or an empty string when
        // there are no images.
        return if (primaryImageUrl.isNullOrBlank()) {
            images?.firstOrNull() ?: ""
        } else {
            primaryImageUrl ?: ""
        }
    }

val Product.unitLabel: String
    get() {
        var label = ""
        // A label is produced only for a positive unit with a non-blank type: a unit of 2 with
        // type "kg" gives "(2 kg)", and anything else gives an empty string.
        if (unit.orZero() > BigDecimal.ZERO && !(unitType ?: "").isBlank()) {
            label = "(${unit.formatPriceWithSuffix(suffix = unitType ?: "")})"
        }

        return label
    }

fun Int?.toIntOrZero(): Int = this ?: 0
fun Context.hasPermission(permission: String) = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun ViewGroup.inflateView(layout: Int): View {
    val inflater = LayoutInflater.from(context)
    return inflater.inflate(layout, this, false)
}

@Suppress("UNCHECKED_CAST")
fun <T : View> ViewGroup.inflate(layout: Int): T = inflateView(layout) as T

fun Product.updateSelectedVariant() {
    // The key is each non-null option group's selected value id, with a missing id counted as 0,
    // joined in group order. Ids 3 and 7 give "3-7", so reordering the groups changes the key.
    val selectedVariantKey = optionsGroups.orEmpty().filterNotNull().joinToString("-") {
        (it.value?.id).toLongOrZero().toString()
    }
    selectedVariant = variants.orEmpty()[selectedVariantKey]

    // In-stock variants take priority, and the selection stays null when neither map has the key.
    if (selectedVariant == null) {
        selectedVariant = outOfStockVariants.orEmpty()[selectedVariantKey]
    }
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * A blank URL clears the image. noStore keeps the result out of Picasso's memory cache on both
 * attempts.
 */
fun ImageView.loadImage(
    url: String?,
    width: Int = 1280,
    height: Int = 1280,
    noStore: Boolean = false
) {
    if (url.isNullOrBlank()) {
        setImageDrawable(null)
        return
    }

    val transform = ResizeTransformation(width, height)
    // The first attempt reads only from the cache, so an image that is already cached appears
    // without network access.
    val builder = Picasso.get().load(url)
        .networkPolicy(NetworkPolicy.OFFLINE)

    if (noStore) builder.memoryPolicy(MemoryPolicy.NO_STORE)

    builder.transform(transform)
        .into(this, object : Callback {
            override fun onSuccess() {}

            override fun onError(e: Exception) {
                // The retry omits the offline policy, so it may fetch from the network while
                // keeping the same resize and memory policy.
                val builder = Picasso.get().load(url)
                if (noStore) builder.memoryPolicy(MemoryPolicy.NO_STORE)
                builder.transform(transform).into(this@loadImage)
            }
        })
}

fun ImageView.loadImageWithPlaceholder(
    url: String?,
    placeholder: Drawable? = null,
    error: Drawable? = null,
    size: Int = 320
) {
    // A blank URL shows the placeholder, or nothing when none is given.
    if (url.isNullOrBlank()) {
        setImageDrawable(placeholder)
        return
    }

    val transform = ResizeTransformation(size, size)
    // Both requests share the crop and resize, but only the first is limited to the cache. The
    // network request runs only if the cached load fails.
    val firstTry  = Picasso.get().load(url)
        .fit().centerCrop().transform(transform)
        .networkPolicy(NetworkPolicy.OFFLINE)
    val secondTry = Picasso.get().load(url)
        .fit().centerCrop().transform(transform)

    // The placeholder and error drawables are set on both requests so the retry looks the same as
    // the first attempt.
    placeholder?.run { firstTry.placeholder(this); secondTry.placeholder(this) }
    error      ?.run { firstTry.error(this); secondTry.error(this) }

    firstTry.into(this, object : Callback {
        override fun onError(e: Exception) { secondTry.into(this@loadImageWithPlaceholder) }
        override fun onSuccess() {}
    })
}


/**
 * The callback runs after every edit and receives the whole current text, not just the changed
 * part.
 */
fun EditText.addTextChangedListener(action: (String?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) = action(editable.toString())
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * The optional builder can add extras or flags to the intent before it is launched.
 */
fun Context.startActivity(activityClass: KClass<out Activity>, builder: ((Intent) -> Unit)? = null) {
    val intent = Intent(this, activityClass.java)
    builder?.invoke(intent)

    startActivity(intent)
}

fun Activity.startActivityForResult(activityClass: KClass<out Activity>, requestCode: Int, builder: ((Intent) -> Unit)?) {
    val intent = Intent(this, activityClass.java)
    builder?.invoke(intent)

    startActivityForResult(intent, requestCode)
}
