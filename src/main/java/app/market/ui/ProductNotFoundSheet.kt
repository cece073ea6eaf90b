/*
 * Bottom sheet saying that no product matched a barcode. newInstance stores the barcode in the
 * fragment arguments. onViewCreated reads it back and writes it into the message, enlarged and in
 * bold.
 */
package app.market.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valmebex.b2b.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ProductNotFoundSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.product_not_found_layout,
                container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val barcode: String? = arguments?.getString("barcode")
        val message: String = String.format("Product with \n%s\n not found", barcode)
        // Both spans cover the first occurrence of the barcode. For "123", the message "Product
        // with \n123\n not found" puts it at index 14, so the spans run from 14 to 17.
        val index: Int = message.indexOf(barcode ?: "")
        val spannable = SpannableString(message)
        spannable.setSpan(RelativeSizeSpan(1.5f), index, index + (barcode ?: "").length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), index, index + (barcode ?: "").length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val messageView = view.findViewById<TextView>(R.id.message_text)
        messageView.setText(spannable)
    }

    companion object {
        /**
         * Passing the barcode in arguments rather than in a constructor lets it survive fragment
         * recreation, because Android restores arguments.
         */
        fun newInstance(barcode: String?): ProductNotFoundSheet {
            val fragment = ProductNotFoundSheet()
            fragment.arguments = Bundle()
            fragment.arguments?.putString("barcode", barcode)
            return fragment
        }
    }
}
