/*
 * Holds typed references to the add-to-cart screen's views, each found by id on root while the
 * binding is built. The only way to build one is inflate, which inflates with no parent. The root
 * therefore sits in no hierarchy until the caller adds it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.valmebex.b2b.R

/**
 * Views of layout add_to_cart, looked up once.
 */
class AddToCartBinding private constructor(val root: View) {
    /**
     * The toolbar is wrapped in ToolbarBinding, so callers reach it as toolbar.toolbar.
     */
    val toolbar = ToolbarBinding(root.findViewById(R.id.toolbar))
    /**
     * Each lookup is assigned to a non-null type, so an id missing from the layout makes
     * construction fail with a null check.
     */
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val contentView: View = root.findViewById(R.id.contentView)
    val productName: TextView = root.findViewById(R.id.productName)
    val currentPrice: TextView = root.findViewById(R.id.currentPrice)
    val unitLabel: TextView = root.findViewById(R.id.unitLabel)
    val optionsContainer: LinearLayout = root.findViewById(R.id.optionsContainer)
    val quantityInput: EditText = root.findViewById(R.id.quantityInput)
    val buttonDecrement: Button = root.findViewById(R.id.buttonDecrement)
    val buttonIncrement: Button = root.findViewById(R.id.buttonIncrement)
    val optionUnavailable: TextView = root.findViewById(R.id.optionUnavailable)
    val buttonAddToCart: Button = root.findViewById(R.id.buttonAddToCart)
    val buttonBuyNow: Button = root.findViewById(R.id.buttonBuyNow)

    /** The app bar the layout includes. */
    class ToolbarBinding(val toolbar: Toolbar)

    companion object {
        // Because the parent is null, the layout_ attributes on the layout's root element are not
        // applied.
        fun inflate(inflater: LayoutInflater) =
            AddToCartBinding(inflater.inflate(R.layout.add_to_cart, null, false))
    }
}
