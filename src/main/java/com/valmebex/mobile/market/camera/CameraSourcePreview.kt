package com.valmebex.mobile.market.camera

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import app.camera.CameraSource
import app.camera.CameraUtils
import com.valmebex.b2b.R
import java.io.IOException
import preview.PreviewSize

class CameraSourcePreview(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    private val surfaceView: SurfaceView = SurfaceView(context)
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var previewSize: PreviewSize? = null
    private var graphicOverlay: GraphicOverlay? = null

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }

    /**
     * Starts the camera source once it has been requested and the surface exists.
     */
    private fun startIfReady() {
        // Both the caller's request and a live surface are needed, and they can arrive in either
        // order, so each side calls this and the second one to arrive starts the camera.
        if (!startRequested || !surfaceAvailable)
            return

        cameraSource?.start(surfaceView.holder)

        // A started camera may report a new preview size, so layout runs again to resize the
        // children to it.
        requestLayout()
        graphicOverlay?.apply {
            cameraSource?.let {
                setCameraInfo(it)
            }
            refresh()
        }
        // Clearing the flag makes each request start the camera at most once; later layouts or
        // surface recreations do nothing until startCameraSource is called again.
        startRequested = false
    }

    @Throws(IOException::class)
    fun startCameraSource(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        startRequested = true
        startIfReady()
    }

    /**
     * Stops the camera source and drops the reference to it.
     */
    fun release() {
        cameraSource?.apply {
            stop()
            // Inside apply, this assignment still targets the view's property, because
            // CameraSource has no property of that name.
            cameraSource = null
            startRequested = false
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        graphicOverlay = findViewById(R.id.graphicOverlay)
    }

    /**
     * Children keep the view's width and take a height from the preview's aspect ratio. Example:
     * width 1080 with ratio 0.75 gives 1440; in a 1920-tall view it fits, but in a 1200-tall view
     * 120 pixels are clipped at top and bottom.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        // Updates the preview size if needed
        cameraSource?.previewSize?.let {
            previewSize = it
        }

        // Width and height of the preview swap depending on the orientation.
        val aspectRatio = previewSize?.let {
            // In portrait the ratio is height over width, otherwise width over height; with no
            // preview size yet the view's own ratio is used, which makes the estimated height
            // equal the view height.
            if (CameraUtils.isPortrait(context))
                it.height.toFloat() / it.width
            else
                it.width.toFloat() / it.height
        } ?: (width.toFloat() / height)

        val estimatedHeight = (width / aspectRatio).toInt()
        if (estimatedHeight <= height) {
            // The preview fits; every child takes the estimated height
            repeat(childCount) {
                getChildAt(it).layout(0, 0, width, estimatedHeight)
            }
        } else {
            // Cropping is required; use vertical clipping
            val verticalClip = (estimatedHeight - height) / 2
            repeat(childCount) {
                getChildAt(it).let { child ->
                    if (child.id == R.id.overlayContainer) {
                        child.layout(0, 0, width, height)
                    } else {
                        child.layout(0, -verticalClip, width, height + verticalClip)
                    }
                }
            }
        }

        // Layout is one of the triggers for a pending start; an IOException here is only logged,
        // so layout never throws.
        try {
            startIfReady()
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Log.e(TAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Clearing this blocks a start until the surface is created again; a camera that is
            // already running is left alone here.
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
    }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }
}
