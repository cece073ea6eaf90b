/*
 * Lays a product out as RecyclerView rows: position 0 is the header, positions 1 to n are the
 * option groups, and the last position is the description. setProduct stores the product and its
 * option groups, then redraws every row; until it is called the list has no rows. Each bind reads
 * those two fields and readOnly, so a change to readOnly shows only on rows bound after it. Photo
 * taps and option changes go out through handler.
 */
package app.product.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.cart.displayPrice
import app.cart.hide
import app.cart.inflateView
import app.cart.loadImage
import app.cart.setHtmlText
import app.cart.setPriceText
import app.cart.setVisibleIf
import app.cart.show
import app.cart.strikeThrough
import app.cart.unitLabel
import com.valmebex.b2b.R
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductOption
import com.valmebex.mobile.market.model.ProductOptionsGroup
import databinding.OptionGroupBinding
import kotlinx.android.synthetic.main.item_product_detail_description.view.*
import kotlinx.android.synthetic.main.item_product_detail_header.view.*

/**
 * Rows of the product screen: photos, name and prices first, then one row per option group, then
 * the description and shipping policy (HTML).
 */
class ProductDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Read-only rows show the selected options but do not let them change. */
    var readOnly = false
    // When null, photo taps and option changes are dropped.
    var handler: ItemHandler? = null

    private var product: Product? = null
    // The option row at position p shows groups[p - 1], because the header takes position 0.
    private var groups: List<ProductOptionsGroup> = emptyList()

    interface ItemHandler {
        fun onOptionSelected(productOptionsGroup: ProductOptionsGroup, selectedOption: ProductOption)
        fun onImageClick(images: List<String>, selectedIndex: Int)
    }

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class OptionViewHolder(val binding: OptionGroupBinding) : RecyclerView.ViewHolder(binding.root)

    fun setProduct(product: Product) {
        this.product = product
        /**
         * Null entries are removed here, so every position between the header and the description
         * maps to a real group.
         */
        groups = product.optionsGroups.orEmpty().filterNotNull()
        notifyDataSetChanged()
    }

    // One header and one description around the groups; for example 3 groups give 5 rows, and a
    // product with no groups still gets 2.
    override fun getItemCount() = if (product == null) 0 else groups.size + 2

    // With a product set there are at least 2 rows, so position 0 and the last position are never
    // the same row.
    override fun getItemViewType(position: Int) = when (position) {
        0 -> TYPE_HEADER
        itemCount - 1 -> TYPE_DESCRIPTION
        else -> TYPE_OPTION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> ViewHolder(parent.inflateView(R.layout.item_product_detail_header))
        TYPE_OPTION -> OptionViewHolder(OptionGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else -> ViewHolder(parent.inflateView(R.layout.item_product_detail_description))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = product ?: return
        when (getItemViewType(position)) {
            TYPE_HEADER -> bindHeader(holder.itemView, product)
            // The cast holds because onCreateViewHolder builds an OptionViewHolder for every
            // TYPE_OPTION row.
            TYPE_OPTION -> bindOptionGroup((holder as OptionViewHolder).binding, groups[position - 1])
            else -> {
                holder.itemView.productDescription.setHtmlText(product.description)
                // The label is hidden when the policy is null or blank.
                holder.itemView.shippingPolicyLabel.setVisibleIf(!product.shippingPolicy.isNullOrBlank())
                holder.itemView.productShippingPolicy.setHtmlText(product.shippingPolicy)
            }
        }
    }

    private fun bindHeader(itemView: View, product: Product) {
        val images = product.images.orEmpty()
        // A recycled header still holds the photos of its last bind; without this clear they would
        // pile up.
        itemView.photosContainer.removeAllViews()
        images.forEachIndexed { index, url ->
            val photo = itemView.photosContainer.inflateView(R.layout.item_product_photo) as ImageView
            photo.loadImage(url, 640, 640)
            // Each click passes the whole list and that photo's own index.
            photo.setOnClickListener { handler?.onImageClick(images, index) }
            itemView.photosContainer.addView(photo)
        }
        itemView.halalMark.setVisibleIf(product.isHalalCertified)
        itemView.productTitle.text = product.name
        if (product.isSale) {
            itemView.productPrice.setPriceText(product.salePrice)
            itemView.productPreSalePrice.setPriceText(product.price)
            itemView.productPreSalePrice.strikeThrough()
            // %.0f rounds to a whole number, so a salePercent of 15.4 shows as "-15%".
            itemView.productSalePercent.text = "-%.0f%%".format(product.salePercent)
            itemView.productPreSalePrice.show()
            itemView.productSalePercent.show()
        } else {
            // The sale views are hidden again because a recycled header may have shown them for
            // another product.
            itemView.productPrice.setPriceText(product.displayPrice)
            itemView.productPreSalePrice.hide()
            itemView.productSalePercent.hide()
        }
        itemView.productUnitLabel.text = product.unitLabel
        // The bonus line is shown only for a positive rate.
        if (product.bonusRate > 0) {
            itemView.productBonus.text = itemView.context.getString(R.string.market_bonus_format, product.bonusRate)
            itemView.productBonus.show()
        } else {
            itemView.productBonus.hide()
        }
    }

    /**
     * Out-of-stock values are marked in the list. The spinner also reports the selection it is
     * given here; only a change from it reaches the handler.
     */
    private fun bindOptionGroup(binding: OptionGroupBinding, group: ProductOptionsGroup) {
        val context = binding.root.context
        val options = group.options.orEmpty()
        // A null isOutOfStock counts as in stock, and a null name becomes an empty label.
        val labels = options.map {
            if (it.isOutOfStock == true) context.getString(R.string.option_out_of_stock, it.name) else it.name.orEmpty()
        }
        // indexOf gives -1 when the group's value is not among the options, and max turns that
        // into 0, the first option.
        var selectedIndex = Math.max(0, options.indexOf(group.value))

        binding.title.text = group.name
        // Cleared first so that the listener from an earlier bind of this recycled row cannot fire
        // for the new adapter and selection.
        binding.spinner.onItemSelectedListener = null
        binding.spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.spinner.setSelection(selectedIndex)
        binding.spinner.isEnabled = !readOnly
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For example, with the value at index 2, the spinner's own report of 2 is
                // ignored; a user pick of 0 sets selectedIndex to 0 and sends options[0] to the
                // handler.
                if (selectedIndex != position) {
                    selectedIndex = position
                    handler?.onOptionSelected(group, options[position])
                }
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_OPTION = 1
        private const val TYPE_DESCRIPTION = 2
    }
}
