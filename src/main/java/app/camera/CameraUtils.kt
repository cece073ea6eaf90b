/*
 * Builds the list of camera preview sizes, each paired with a picture size of the same aspect
 * ratio, so that preview and capture resolutions can be chosen together. When no preview size has
 * such a partner, every preview size is returned with a null picture size instead. It also reports
 * whether the current configuration is portrait.
 */
package app.camera

import android.content.Context
import android.content.res.Configuration
import android.hardware.Camera
import android.util.Log
import kotlin.math.abs

internal object CameraUtils {

    fun getPreviewSizePairs(camera: Camera): List<CameraSizePair> {

        val parameters = camera.parameters

        val previewSizes = parameters.supportedPreviewSizes

        val pictureSizes = parameters.supportedPictureSizes


        val validPreviewSizes = ArrayList<CameraSizePair>()

        // Each preview size gets at most one pair: the first picture size, in the camera's listed
        // order, whose ratio is within 0.01 of its own. For example 1280x720 (1.778) pairs with
        // 4000x2250 (1.778) but not with 1920x1088 (1.765), a gap of 0.013.
        for (previewSize in previewSizes) {

            val previewAspectRatio = previewSize.width.toFloat() / previewSize.height



            // 3) Faqat bir xil nisbatdagi rasm o'lchamlariga juftliklar yaratamiz.

            for (pictureSize in pictureSizes) {

                val pictureAspectRatio = pictureSize.width.toFloat() / pictureSize.height

                if (abs(previewAspectRatio - pictureAspectRatio) < 0.01f) {

                    validPreviewSizes.add(CameraSizePair(previewSize, pictureSize))

                    break

                }

            }

        }



        // 4) Agar bir xil nisbatli juftliklar topilmasa, bo'sh preview o'lchamlarini foydalanamiz.

        if (validPreviewSizes.isEmpty()) {

            Log.w("Utils", "No preview sizes have a corresponding same-aspect-ratio picture size.")

            for (previewSize in previewSizes) {

                validPreviewSizes.add(CameraSizePair(previewSize, null))

            }

        }



        return validPreviewSizes
    }

    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
