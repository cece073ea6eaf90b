package app.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import com.valmebex.mobile.market.camera.GraphicOverlay
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import preview.PreviewSize
import tracker.BarcodeTracker

/**
 * Runs the back camera: shows its preview on a surface and hands the preview frames to the
 * tracker, one at a time on a worker thread; frames that arrive while one is decoded are dropped.
 */
class CameraSource(private val graphicOverlay: GraphicOverlay) {

    private var camera: Camera? = null
    private var tracker: BarcodeTracker? = null
    private val processor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * True while a frame is being decoded; frames that arrive meanwhile are dropped, not queued.
     */
    private val processing = AtomicBoolean(false)

    /** Size of the running preview's frames; stays at the last one after stop. */
    var previewSize: PreviewSize? = null
        private set

    @Throws(IOException::class)
    fun start(holder: SurfaceHolder) {
        // Already running: a second start does nothing and the new holder is ignored.
        if (camera != null) return

        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
            cameraInfo(id).facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: throw IOException("No back camera")
        val camera = Camera.open(cameraId) ?: throw IOException("Could not open the camera")

        // Every failure after open releases the camera here, because this.camera is not set yet
        // and stop could not reach it.
        val sizePair = selectSizePair(camera) ?: run {
            camera.release()
            throw IOException("No preview size")
        }
        val size = sizePair.preview
        val parameters = camera.parameters
        parameters.setPreviewSize(size.width, size.height)
        sizePair.picture?.let { parameters.setPictureSize(it.width, it.height) }
        // Preview frames handed to the tracker are in this NV21 layout.
        parameters.previewFormat = ImageFormat.NV21
        if (parameters.supportedFocusModes.orEmpty().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        camera.parameters = parameters
        // Example: sensor orientation 90 gives 90 on an unrotated display, 0 at rotation 90, and
        // (90 - 270 + 360) % 360 = 180 at rotation 270.
        camera.setDisplayOrientation((cameraInfo(cameraId).orientation - displayRotation() + 360) % 360)
        // The preview size is captured here, so every frame reports the size the preview was set
        // up with.
        camera.setPreviewCallback { data, _ -> onFrame(data, size) }
        try {
            camera.setPreviewDisplay(holder)
            camera.startPreview()
        } catch (e: RuntimeException) {
            camera.release()
            throw IOException("Could not start the preview", e)
        }
        // Fields are set only after the preview started, so a failed start leaves camera null and
        // start can be tried again.
        previewSize = size
        this.camera = camera
    }

    fun stop() {
        camera?.apply {
            // The callback is removed first, so no frame reaches onFrame while the camera is
            // released.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /** Stops the camera and ends the worker thread; this source cannot be started again. */
    fun release() {
        stop()
        processor.shutdown()
    }

    fun setTracker(tracker: BarcodeTracker) {
        this.tracker = tracker
    }

    /** A mode the camera does not support (a camera with no flash) leaves it unchanged. */
    fun setFlashMode(flashMode: String) {
        val camera = camera ?: return
        val parameters = camera.parameters
        if (parameters.supportedFlashModes.orEmpty().contains(flashMode)) {
            parameters.flashMode = flashMode
            camera.parameters = parameters
        }
    }

    private fun onFrame(data: ByteArray?, size: PreviewSize) {
        val tracker = tracker ?: return
        // compareAndSet lets only one frame be in flight; processing is cleared in finally even
        // when the tracker throws. The shutdown check skips frames after release.
        if (data == null || processor.isShutdown || !processing.compareAndSet(false, true)) return
        processor.execute {
            try {
                tracker.onFrame(data, size.width, size.height)
            } finally {
                processing.set(false)
            }
        }
    }

    /** The preview closest to 1280x720 (landscape, as the sensor delivers it). */
    private fun selectSizePair(camera: Camera): CameraSizePair? =
            CameraUtils.getPreviewSizePairs(camera).minByOrNull {
                // Example: 1280x960 scores 0 + 240 = 240 and 1920x1080 scores 640 + 360 = 1000, so
                // 1280x960 wins. With no pairs the result is null.
                abs(it.preview.width - PREFERRED_WIDTH) + abs(it.preview.height - PREFERRED_HEIGHT)
            }

    private fun cameraInfo(cameraId: Int) = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }

    private fun displayRotation(): Int {
        val windowManager = graphicOverlay.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Rotations other than 90, 180 and 270 count as 0.
        @Suppress("DEPRECATION")
        return when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    companion object {
        private const val PREFERRED_WIDTH = 1280
        private const val PREFERRED_HEIGHT = 720
    }
}
