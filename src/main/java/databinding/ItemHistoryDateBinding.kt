/*
 * Wraps the inflated date row as a TextView. The cast holds when inflate returns the inflated
 * root, which happens when parent is null or attachToParent is false.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.valmebex.b2b.R

/**
 * Layout item_history_date, whose root is the date TextView.
 */
class ItemHistoryDateBinding private constructor(val root: TextView) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemHistoryDateBinding(inflater.inflate(R.layout.item_history_date, parent, attachToParent) as TextView)
    }
}
