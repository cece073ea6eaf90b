package app.camera

import android.hardware.Camera
import preview.PreviewSize

/**
 * A preview size and the picture size of the same aspect ratio, or none when no picture size
 * matches it.
 */
class CameraSizePair(previewSize: Camera.Size, pictureSize: Camera.Size?) {
    val preview = PreviewSize(previewSize.width, previewSize.height)
    /**
     * Null when no picture size shares the preview's aspect ratio.
     */
    val picture = pictureSize?.let { PreviewSize(it.width, it.height) }
}
