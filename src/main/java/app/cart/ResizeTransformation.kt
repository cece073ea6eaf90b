/*
 * A Picasso transformation that shrinks a bitmap to fit within maximum bounds while keeping its
 * aspect ratio.
 */
package app.cart

import android.graphics.Bitmap
import com.squareup.picasso.Transformation
import kotlin.math.min

class ResizeTransformation(private val maxWidth: Int, private val maxHeight: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        if (source.width == 0 || source.height == 0) return source

        // Bitmap size
        if (source.width <= maxWidth && source.height <= maxHeight) return source

        val widthScale: Float = maxWidth / source.width.toFloat()
        val heightScale: Float = maxHeight / source.height.toFloat()

        // The smaller scale makes both sides fit. For example, 2000x1000 with bounds 500x500 gives
        // scales 0.25 and 0.5, and the result is 500x250.
        val factor: Float = min(widthScale, heightScale)
        val width: Int = (source.width * factor).toInt()
        val height = (source.height * factor).toInt()

        val bitmap = Bitmap.createScaledBitmap(source, width, height, true)
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle()
        return bitmap
    }

    override fun key(): String {
        // The key includes both bounds, so cached results for different limits stay apart.
        return "maxWidth:$maxWidth-maxHeight:$maxHeight"
    }
}
