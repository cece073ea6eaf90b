package databinding

import android.view.View
import androidx.appcompat.widget.Toolbar

/**
 * Views of layout layout_toolbar, whose root is the toolbar (its id is the include's).
 */
class LayoutToolbarBinding private constructor(val root: Toolbar) {
    val toolbar: Toolbar = root

    companion object {
        /**
         * Throws ClassCastException if the view is not a Toolbar.
         */
        fun bind(view: View) = LayoutToolbarBinding(view as Toolbar)
    }
}
