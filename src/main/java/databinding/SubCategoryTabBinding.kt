/*
 * Binds a sub-category tab's single name view, either from a new inflation or, through bind, from
 * a view that already exists, in which case nothing is inflated.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valmebex.b2b.R

/**
 * Views of layout sub_category_tab, looked up once.
 */
class SubCategoryTabBinding private constructor(val root: View) {
    val nameView: TextView = root.findViewById(R.id.nameView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.sub_category_tab, parent, attachToParent))

        fun bind(view: View) = SubCategoryTabBinding(view)
    }
}
