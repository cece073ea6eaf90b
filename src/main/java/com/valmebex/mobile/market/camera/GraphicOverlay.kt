package com.valmebex.mobile.market.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.camera.CameraSource
import preview.PreviewSize

/**
 * Drawn over the camera preview: a frame in the middle where the barcode is to be held, shown
 * once a camera is running.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // This is 3 dp expressed in pixels, for example 9 px at density 3.
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private var previewSize: PreviewSize? = null

    fun setCameraInfo(cameraSource: CameraSource) {
        previewSize = cameraSource.previewSize
    }

    fun refresh() {
        // postInvalidate is used rather than invalidate, so refresh may be called from a thread
        // other than the UI thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setCameraInfo has given a preview size.
        if (previewSize == null) return
        // 80% of the width, a third as tall as it is wide, centred.
        val frameWidth = width * 0.8f
        // For example, a view 1080 px wide gets an 864 by 288 px frame.
        val frameHeight = frameWidth / 3
        val left = (width - frameWidth) / 2
        val top = (height - frameHeight) / 2
        canvas.drawRect(left, top, left + frameWidth, top + frameHeight, framePaint)
    }
}
