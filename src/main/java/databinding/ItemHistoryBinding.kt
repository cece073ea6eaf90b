/*
 * Binds one history row's five text views through Kotlin synthetic properties on root instead of
 * findViewById, reading each one once when the binding is built. When attachToParent is true, root
 * is parent rather than the row.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valmebex.b2b.R
import kotlinx.android.synthetic.main.item_history.view.*

/**
 * Views of layout item_history, looked up once.
 */
class ItemHistoryBinding private constructor(val root: View) {
    val tvTitle: TextView = root.tvTitle
    val tvTime: TextView = root.tvTime
    val tvTotalPrice: TextView = root.tvTotalPrice
    val statusView: TextView = root.statusView
    val offlineMarketView: TextView = root.offlineMarketView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemHistoryBinding(inflater.inflate(R.layout.item_history, parent, attachToParent))
    }
}
