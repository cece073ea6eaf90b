/*
 * Sizes an image view so its height is a fraction of the width from the incoming spec. The ratio
 * attributes set the height first, then a drawable with a known intrinsic size overrides it. Both
 * sizes go to the superclass as exact values.
 */
package com.valmebex.mobile.market.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.valmebex.b2b.R

class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var ratioWidth = 0
    private var ratioHeight = 0
    private var useDrawableRatio = false

    init {
        // Both ratio parts default to 1, which gives a square, and useDrawableRatio defaults to
        // true, so by default the drawable's shape wins.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, 0, 0)
        ratioWidth = array.getInt(R.styleable.AspectRatioImageView_ratioWidth, 1)
        ratioHeight = array.getInt(R.styleable.AspectRatioImageView_ratioHeight, 1)
        useDrawableRatio = array.getBoolean(R.styleable.AspectRatioImageView_useDrawableRatio, true)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        var measuredHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Height follows the configured ratio, never exceeding the width
        if (ratioWidth > 0 && ratioHeight > 0) {
            // With ratio 16:9 and width 320 the height is 180; with 1:2 the raw 640 is capped at
            // 320.
            measuredHeight = minOf(
                ratioHeight * measuredWidth / ratioWidth,
                (measuredWidth * 1.0f).toInt()
            )
        }

        if (useDrawableRatio && drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val intrinsicW = drawable.intrinsicWidth
            // Integer math with height scaled first keeps precision; drawables without a size
            // (0 or -1) keep the height above.
            measuredHeight = minOf(
                drawable.intrinsicHeight * measuredWidth / intrinsicW,
                (measuredWidth * 1.0f).toInt()
            )
        }

        // The width spec's mode is ignored, and its size is used as given.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )
    }
}
