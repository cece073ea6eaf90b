// Stand-in for TextDrawable (not served): draws a letter on a rounded rectangle, with the builder members the app calls.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class TextDrawable private constructor(
    private val text: String,
    color: Int,
    private val border: Int,
    private val radius: Float
) : Drawable() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10)
        style = Paint.Style.STROKE
        strokeWidth = border.toFloat()
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Text is always dark grey and fake bold here. TextDrawable's builder defaults to white,
        // non-bold text and offers textColor and bold, which this stub does not have.
        this.color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    override fun draw(canvas: Canvas) {
        val rect = RectF(bounds)
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
        if (border > 0) {
            rect.inset(border / 2f, border / 2f)
            canvas.drawRoundRect(rect, radius, radius, borderPaint)
        }
        textPaint.textSize = minOf(bounds.width(), bounds.height()) / 2f
        val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, rect.centerX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        borderPaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    class Builder {
        private var border = 0
        private var radius = 0f

        fun beginConfig() = this

        fun withBorder(thickness: Int) = apply { border = thickness }

        fun endConfig() = this

        fun roundRect(radius: Int) = apply { this.radius = radius.toFloat() }

        fun build(text: String, color: Int) = TextDrawable(text, color, border, radius)
    }

    companion object {
        fun builder() = Builder()
    }
}
