/*
 * Supplies drawables for img tags in HTML shown in a TextView. Each tag immediately gets an empty
 * drawable, which is filled in later either by a Picasso download or by decoding the base64
 * payload of a data: URI on a background thread. When the bitmap arrives, it is scaled to the
 * TextView's content width with its aspect ratio kept. The text is then reassigned so the layout
 * measures the image's new size.
 */
package app.cart

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HtmlImageGetter(private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        // A missing source renders as a plain gray drawable instead of failing the HTML parse.
        if (source.isNullOrBlank()) {
            return ColorDrawable(Color.GRAY)
        }

        val target = PicassoTargetDrawable(null, null)
        if (source.startsWith("data:")) {
            // Everything after the first comma of a data: URI is taken as the base64 payload.
            val base64Code = source.substring(source.indexOf(",") + 1)
            target.loadBase64(base64Code)
        } else {
            Picasso.get().load(source).into(target)
        }
        return target
    }

    private inner class PicassoTargetDrawable(resources: Resources?, bitmap: Bitmap?) : BitmapDrawable(resources, bitmap), Target {
        /**
         * Placeholder is image itself.
         */
        private var placeholder: Drawable? = null

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
            val drawable = BitmapDrawable(textView.resources, bitmap)
            setPlaceholder(drawable)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

        /**
         * Bounds are rechecked on every draw because the TextView may not have a width yet when
         * the bitmap arrives.
         */
        override fun draw(canvas: Canvas) {
            updateBounds()
            placeholder?.draw(canvas)
        }

        /**
         * Decoding runs on the io scheduler and the result is applied on the main thread. Errors
         * are ignored, which leaves the image empty.
         */
        fun loadBase64(base64: String) {
            Single.create<Bitmap> { emitter ->
                val bytes = Base64.decode(base64, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                emitter.onSuccess(bitmap)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    val drawable = BitmapDrawable(textView.resources, bitmap)
                    setPlaceholder(drawable)
                }, {})
        }

        fun setPlaceholder(drawable: Drawable) {
            placeholder = drawable
            updateBounds()
        }

        private fun updateBounds() {
            val holder = placeholder ?: return
            val intrinsicHeight = holder.intrinsicHeight
            if (intrinsicHeight == 0) return

            // For an 800x400 image, the ratio is 2. With a content width of 600, the bounds become
            // 600x300.
            val aspectRatio = holder.intrinsicWidth / intrinsicHeight.toFloat()
            if (aspectRatio <= 0f) return

            val width = (textView.width - textView.paddingLeft - textView.paddingRight).toFloat()
            val widthInt = width.toInt()
            val heightInt = (width / aspectRatio).toInt()
            // Bounds and text are updated only when the size actually changes. Reassigning the
            // text triggers another draw, so an unconditional update would repeat forever.
            if (bounds.top != 0
                || bounds.left != 0
                || bounds.right != widthInt
                || bounds.bottom != heightInt) {
                holder.setBounds(0, 0, widthInt, heightInt)

                setBounds(0, 0, widthInt, heightInt)

                // Setting the same text again forces the layout to re-measure the image span with
                // its new bounds.
                textView.text = textView.text
            }
        }
    }
}
