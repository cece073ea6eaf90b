package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.valmebex.b2b.R

/**
 * Views of layout option_group (one option group: its name and a spinner of its values), looked
 * up once.
 */
class OptionGroupBinding private constructor(val root: View) {
    val title: TextView = root.findViewById(R.id.optionGroupTitle)
    val spinner: Spinner = root.findViewById(R.id.optionGroupSpinner)

    companion object {
        // ProductDetailAdapter passes false because the RecyclerView attaches rows itself, and
        // true would make the parent the root.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            OptionGroupBinding(inflater.inflate(R.layout.option_group, parent, attachToParent))
    }
}
