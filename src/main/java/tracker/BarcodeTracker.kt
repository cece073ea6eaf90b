package tracker

import barcode.Barcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.valmebex.mobile.market.camera.GraphicOverlay
import com.valmebex.mobile.market.scan.ScanBarcodePresenter

/**
 * Decodes camera frames (NV21, only their luminance plane is read) with ZXing and reports the
 * first barcode found to the presenter, once, on the main thread. A frame is read as it comes and
 * turned a quarter, so a code held across the sensor is found too.
 */
class BarcodeTracker(private val graphicOverlay: GraphicOverlay, private val presenter: ScanBarcodePresenter) {

    /**
     * One reader is reused for every frame; TRY_HARDER trades decoding speed for finding more
     * codes.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.TRY_HARDER to true))
    }
    @Volatile private var detected = false

    /** Called on the camera's worker thread, one frame at a time. */
    fun onFrame(data: ByteArray, width: Int, height: Int) {
        // Frames that arrive after a hit are dropped before any decoding.
        if (detected) return
        // The upright frame is tried first; the rotated try swaps the sides, so 640x480 is decoded
        // as 480x640.
        val result = decode(data, width, height) ?: decode(rotate(data, width, height), height, width) ?: return
        detected = true
        val barcode = Barcode().apply { rawValue = result.text }
        // Posted through the overlay view, so the presenter is called on the main thread.
        graphicOverlay.post { presenter.onBarcodeDetected(barcode) }
    }

    private fun decode(luminance: ByteArray, width: Int, height: Int): Result? {
        // Only the first width*height bytes (the Y plane) are read, and the crop covers the whole
        // frame.
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        } finally {
            // Reset after every attempt, hit or miss, so that no state carries over to the next
            // frame.
            reader.reset()
        }
    }

    /** The luminance plane turned 90 degrees clockwise: the result is height wide and width tall. */
    private fun rotate(data: ByteArray, width: Int, height: Int): ByteArray {
        // Only the luminance plane is built here; the NV21 chroma bytes are left out.
        val rotated = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Pixel (x, y) moves to row x, column height-1-y. For example, in a 4x2 frame
                // (0,0) lands at index 1.
                rotated[x * height + height - 1 - y] = data[y * width + x]
            }
        }
        return rotated
    }
}
