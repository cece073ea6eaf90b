/*
 * Draws a text band across one corner of a square view, rotated 45 degrees along a diagonal.
 * Attributes are read once at construction, and updateLabelMetrics then derives the text size,
 * band height and natural side length. It runs again when the size or the text changes, so
 * onMeasure and onDraw work from the latest metrics.
 */
package com.valmebex.mobile.market.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.valmebex.b2b.R

class CornerLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val textBounds = Rect()

    private lateinit var backgroundPaint: Paint
    private lateinit var textPaint: Paint

    private var diagonalLength = 0f
    private var bandHeight = 24f

    /**
     * Expected values are topLeft, topRight, bottomLeft and bottomRight; any other string draws
     * like topLeft.
     */
    private var corner = "topLeft"
    private var autoFitText = false
    private var labelText = ""
    private var textSize = 15f
    private var textColor = Color.WHITE
    private var backgroundColor = Color.RED

    init {
        setWillNotDraw(false)
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.CornerLabelView, 0, 0)
        corner = array.getString(R.styleable.CornerLabelView_corner) ?: corner
        autoFitText = array.getBoolean(R.styleable.CornerLabelView_autoFitText, false)
        labelText = array.getString(R.styleable.CornerLabelView_text) ?: ""
        // The fallback of 15 is already in pixels and is not scaled by density.
        textSize = array.getDimensionPixelSize(R.styleable.CornerLabelView_textSize, 15).toFloat()
        textColor = array.getColor(R.styleable.CornerLabelView_textColor, Color.WHITE)
        backgroundColor = array.getColor(R.styleable.CornerLabelView_backgroundColor, Color.RED)
        array.recycle()

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            color = textColor
            style = Paint.Style.FILL
            typeface = Typeface.DEFAULT
        }

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            color = backgroundColor
            style = Paint.Style.FILL
        }

        updateLabelMetrics()
    }

    private fun updateLabelMetrics() {
        // Scale the text so that the label spans the view's diagonal
        if (autoFitText) {
            textPaint.textSize = 15f
            // Text is measured at a reference size of 15, with 48 pixels of padding added. For a
            // 100-pixel view and text 52 pixels wide, the diagonal of 141.4 over 100 gives a text
            // size of about 21.2.
            val textWidth = textPaint.measureText(labelText) + 3 * 16f
            // Uses the current width, which is 0 during init, so auto-fit takes effect when
            // onSizeChanged recomputes the metrics.
            val diagonal = width * 1.4142137f
            if (diagonal > 0 && textWidth > 0) {
                textSize = (diagonal / textWidth) * 15f
            }
        }
        textPaint.textSize = textSize
        textPaint.getTextBounds(labelText, 0, labelText.length, textBounds)
        // With a text size of 20 the band is 32 pixels high; text 60 pixels wide then needs 124
        // pixels of diagonal, which gives a natural side of about 87.
        bandHeight = textSize * 1.6f
        val calculatedWidth = (textBounds.width() + 2 * bandHeight)
        diagonalLength = calculatedWidth / 1.4142137f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateLabelMetrics()
    }

    var text: String?
        get() = labelText
        set(value) {
            labelText = value ?: ""
            updateLabelMetrics()
            // Layout is requested because the natural size used in onMeasure depends on the text
            // width.
            requestLayout()
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (width > 0) {
            val w = width.toFloat()
            var rotation = 45f
            var segmentY = w
            val halfDiagonal = (1.4142137f * w) / 2
            var top = true

            when (corner) {
                "topRight" -> {
                    top = true
                    segmentY = 0f
                }

                "topLeft" -> {
                    segmentY = w
                    top = true
                    rotation = -45f
                }

                "bottomLeft" -> {
                    segmentY = 0f
                    top = false
                    rotation = 45f
                }

                "bottomRight" -> {
                    segmentY = w
                    top = false
                    rotation = -45f
                }

                else -> {
                    rotation = -45f
                }
            }

            val textX = halfDiagonal - (textBounds.width() / 2)
            // For top corners the band spans from segmentY minus bandHeight up to segmentY, with
            // the baseline 30% of the band above segmentY; for bottom corners it spans downward
            // from segmentY, with the baseline 70% of the way down.
            val textY = if (top) {
                segmentY + (-bandHeight * 0.3f)
            } else {
                segmentY + (bandHeight * 0.7f)
            }

            val bandTop = if (top) segmentY - bandHeight else segmentY
            val bandBottom = bandTop + bandHeight

            // The band is drawn along the diagonal of the rotated canvas
            canvas.save()
            // Rotating about (0, segmentY) lays the x axis along a diagonal of the square, and the
            // side of the band chosen by top faces the selected corner.
            canvas.rotate(rotation, 0f, segmentY)
            canvas.drawRect(0f, bandTop, 1.4142137f * w, bandBottom, backgroundPaint)
            canvas.drawText(labelText, textX, textY, textPaint)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val wSize = MeasureSpec.getSize(widthMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        val hSize = MeasureSpec.getSize(heightMeasureSpec)

        // An exact width wins over an exact height; otherwise the natural side computed from the
        // text is used, and both dimensions get the same size.
        val finalSize = when {
            wMode == MeasureSpec.EXACTLY -> wSize
            hMode == MeasureSpec.EXACTLY -> hSize
            else -> diagonalLength.toInt()
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY)
        )
    }
}
