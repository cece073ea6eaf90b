/*
 * Returning false sends the event on to the child views, so the pager starts no drag from a
 * gesture that made its own interception fail.
 */
package com.valmebex.mobile.market.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** ViewPager that ignores IllegalArgumentException thrown while intercepting touch events. */
class PhotoViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
