/*
 * Gives each item's offsets from its column (position % spanCount), which assumes every item takes
 * one span. Integer division can make neighbouring gaps differ by 1px.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Equal gaps between the cells of a grid; with includeEdge the outer edges get the same gap.
 */
class GridSpacingDecoration(
    private val spanCount: Int,
    private val spacingPx: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // For example, with spanCount 3 and spacing 30, the columns get left/right of 30/10,
            // 20/20 and 10/30. Each inner gap is then 10 + 20 = 30, the same as both edges.
            outRect.left = spacingPx - column * spacingPx / spanCount
            outRect.right = (column + 1) * spacingPx / spanCount
            if (position < spanCount) outRect.top = spacingPx
            outRect.bottom = spacingPx
        } else {
            // With the same numbers, the columns get 0/20, 10/10 and 20/0: each inner gap is still
            // 30, with no outer edge. Only rows after the first get a top gap.
            outRect.left = column * spacingPx / spanCount
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount
            if (position >= spanCount) outRect.top = spacingPx
        }
    }
}
