/*
 * Binds the category screen's views, either from a fresh inflation with no parent or from an
 * existing view through bind. Both paths go through the constructor, which resolves every id at
 * once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.valmebex.b2b.R

/**
 * Views of layout category, looked up once; toolbarInclude is the included layout_toolbar.
 */
class CategoryBinding private constructor(val root: View) {
    /**
     * Found by the include's id; LayoutToolbarBinding.bind casts it, so the view must be the
     * Toolbar itself.
     */
    val toolbarInclude: LayoutToolbarBinding = LayoutToolbarBinding.bind(root.findViewById(R.id.toolbarInclude))
    val subCategoryScrollView: HorizontalScrollView = root.findViewById(R.id.subCategoryScrollView)
    val subCategoryTabBar: LinearLayout = root.findViewById(R.id.subCategoryTabBar)

    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.category, null, false))

        fun bind(view: View) = CategoryBinding(view)
    }
}
