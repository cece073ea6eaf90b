/*
 * Lets list rows be swiped sideways, fading them as they move, and hands the swiped position to a
 * SwipeListener. The same listener decides for each position whether a row may move at all.
 * Long-press drag is off and onMove returns false, so rows are never reordered here.
 */
package app.market.adapter

import android.graphics.Canvas
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SwipeCallback(private val listener: SwipeListener) : ItemTouchHelper.Callback() {
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = listener.onSwiped(viewHolder.bindingAdapterPosition)

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Resets the fade from onChildDraw, so a recycled or cancelled row is fully opaque again.
        viewHolder.itemView.alpha = 1.0f
    }

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (listener.canSwipe(viewHolder.bindingAdapterPosition)) {
            // Grid layouts get drag directions only and no swipe direction; other layouts swipe
            // toward start or end.
            if ((recyclerView.layoutManager is GridLayoutManager)) makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT, 0
            ) else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
        } else makeMovementFlags(0, 0)
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls with distance: a dX of 150 on a row 600 pixels wide gives 1 - 0.25 =
            // 0.75.
            val opacity = 1.0f - abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.alpha = opacity
            viewHolder.itemView.translationX = dX
        } else super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
