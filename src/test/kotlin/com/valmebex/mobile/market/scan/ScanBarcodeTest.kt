/*
 * Tests the barcode scan screen using Robolectric's camera shadows. A back camera with orientation
 * 90 is registered before each test and cleared after it. The success path grants the camera
 * permission and fires the preview surface's callbacks so the screen opens its camera, which is
 * then reached by reflection through the presenter and its cameraSource. It feeds an NV21 frame
 * containing a Code 128 barcode to the preview callback and polls until the screen finishes with
 * the code as its result. The denial path answers the permission request with PERMISSION_DENIED
 * and reads the snackbar text.
 */
package com.valmebex.mobile.market.scan

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.valmebex.b2b.R
import com.valmebex.mobile.market.camera.CameraSourcePreview
import mvp.PresenterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanBarcodeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun backCamera() = ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
        facing = Camera.CameraInfo.CAMERA_FACING_BACK
        orientation = 90
    })

    /**
     * ShadowCamera keeps its camera info statically, so it is cleared to keep tests from seeing
     * each other's cameras.
     */
    @After
    fun noCamera() = ShadowCamera.clearCameraInfo()

    /**
     * idleFor advances the main looper's clock by 20 ms and runs whatever became due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** The shadow camera the screen opened (the device's stand-in), reached through the screen's presenter. */
    private fun openedCamera(screen: ScanBarcodeActivity): Camera {
        // getDeclaredField does not find inherited fields, so the lookup targets
        // PresenterActivity, the class that declares presenter, rather than ScanBarcodeActivity.
        val presenter = PresenterActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }
                .get(screen) as ScanBarcodePresenter
        // The camera field is looked up on cameraSource's runtime class, and the result is the
        // shadowed Camera the screen opened.
        return presenter.cameraSource!!.javaClass.getDeclaredField("camera").apply { isAccessible = true }
                .get(presenter.cameraSource) as Camera
    }

    /** An NV21 frame of the given size whose luminance plane shows the code as a Code 128 barcode. */
    private fun frame(code: String, width: Int, height: Int): ByteArray {
        // The BitMatrix is width by height; Code 128 bars are vertical, so every row carries the
        // same pattern.
        val bits = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, height)
        // An NV21 frame is width*height luminance bytes followed by width*height/2 interleaved
        // chroma bytes; for 640x480 that is 307200 + 153600 = 460800. Filling with 128 leaves the
        // chroma neutral.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            // Only the luminance plane is written: bars become 0 (black) and spaces 255 (white),
            // which is -1 as a signed byte.
            frame[y * width + x] = if (bits[x, y]) 0 else 255.toByte()
        }
        return frame
    }

    @Test
    fun aBarcodeInThePreviewEndsTheScreenWithIt() {
        // The permission is granted before launch so the screen goes straight to the camera
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(ScanBarcodeActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.promptChip).visibility)
        assertEquals(app.getString(R.string.prompt_point_at_a_barcode), screen.findViewById<TextView>(R.id.promptChip).text)

        val surfaceView = screen.findViewById<CameraSourcePreview>(R.id.ssm_camera_source).getChildAt(0) as SurfaceView
        val holder = shadowOf(surfaceView).fakeSurfaceHolder
        // No real surface is ever created under Robolectric, so surfaceCreated is called on each
        // registered callback by hand, and the screen opens and previews the camera in response.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val camera = openedCamera(screen)
        assertTrue(shadowOf(camera).isPreviewing)
        // The frame is built at the camera's preview size so its dimensions match what the decoder
        // expects.
        val size = camera.parameters.previewSize
        // in portrait the camera's landscape preview is laid out taller than wide
        screen.findViewById<CameraSourcePreview>(R.id.ssm_camera_source).layout(0, 0, 480, 1200)
        assertTrue(surfaceView.height > surfaceView.width)

        shadowOf(camera).invokePreviewCallback(frame("8801234567890", size.width, size.height))
        // Decoding runs off the main thread, so the test polls up to 200 times, sleeping 20 ms and
        // idling the looper each round, until the screen finishes.
        repeat(200) { if (!screen.isFinishing) { Thread.sleep(20); idle() } }
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The decoded text is returned under the "barcode" extra, exactly as it was encoded.
        assertEquals("8801234567890", shadowOf(screen).resultIntent.getStringExtra("barcode"))
    }

    @Test
    fun refusedPermissionShowsTheSnackbarAndNoCamera() {
        // Without a granted permission, the screen requests it when it starts.
        val screen = Robolectric.buildActivity(ScanBarcodeActivity::class.java).setup().get()
        val request = shadowOf(screen).lastRequestedPermission
        // Only the camera permission is requested.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // Robolectric shows no system permission dialog, so the denial is delivered by calling the
        // result callback directly with the recorded request code.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // The snackbar's message view uses the material library's snackbar_text id.
        val message = screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(app.getString(R.string.no_camera_permission), message.text)
    }
}
