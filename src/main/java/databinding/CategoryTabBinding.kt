/*
 * Binds one category tab's icon and name, from a new inflation or from an existing view. When
 * attachToParent is true, inflate returns parent instead of the tab, so the ids are then looked up
 * under parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valmebex.b2b.R

/**
 * Views of layout category_tab, looked up once.
 */
class CategoryTabBinding private constructor(val root: View) {
    val iconView: ImageView = root.findViewById(R.id.iconView)
    val nameView: TextView = root.findViewById(R.id.nameView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.category_tab, parent, attachToParent))

        fun bind(view: View) = CategoryTabBinding(view)
    }
}
