/*
 * Decodes an image from a content Uri into a bitmap that is downsampled close to a requested size,
 * and encodes bitmaps as Base64 JPEG text. load decodes in two passes: first it reads only the
 * image bounds, then it picks a power-of-two sample size and decodes the pixels. The result goes
 * out on an Observable as one bitmap followed by completion, or as an error.
 */
package app.cart

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Base64
import io.reactivex.Observable
import java.io.ByteArrayOutputStream

class ImageLoader(private val contentResolver: ContentResolver) {

    /**
     * Doubles the factor until both sides fit the requested size. For example, 4000x3000 with a
     * 1000x1000 request tries 2 (2000x1500), then 4 (1000x750), and returns 4.
     */
    private fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val outHeight = options.outHeight
        val outWidth = options.outWidth
        var inSampleSize = 1

        if (outWidth > reqWidth || outHeight > reqHeight) {
            inSampleSize = 2
            while (outWidth / inSampleSize > reqWidth || outHeight / inSampleSize > reqHeight) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    @SuppressLint("ObsoleteSdkInt")
    fun load(uri: Uri, reqWidth: Int, reqHeight: Int): Observable<Bitmap> {
        // The decode runs on each subscription, on whatever thread subscribes.
        return Observable.create({ emitter ->
            try {
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                // This first pass only reads the dimensions into options and allocates no pixels;
                // the stream is opened again for the real decode. Each stream is closed after use.
                contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }

                options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight)
                options.inJustDecodeBounds = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Makes the decoded bitmap mutable, so callers can draw on it or change it.
                    options.inMutable = true
                }

                val result = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }

                // A failed decode returns null, and that is reported to the subscriber as an
                // error.
                if (result == null) throw NullPointerException("")
                else {
                    emitter.onNext(result)
                    emitter.onComplete()
                }
            } catch (ex: Throwable) {
                emitter.onError(ex)
            }
        })
    }

    fun encodeToBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // Uses JPEG at quality 70. Base64.DEFAULT adds line breaks to the output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)
        val bytes: ByteArray = baos.toByteArray()
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

}
