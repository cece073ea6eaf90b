/*
 * Lists the products of one order, one row per product, and forwards taps on a row's reorder
 * button to a listener set from outside. setProducts replaces the whole list and redraws every
 * row.
 */
package presentation

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.formatWon
import app.cart.inflateView
import app.cart.setVisibleIf
import com.valmebex.b2b.R
import com.valmebex.mobile.market.model.Product
import kotlinx.android.synthetic.main.item_order_product.view.*

/**
 * The lines of one order: name, chosen options, price and quantity, and a button that orders the
 * line again.
 */
class ProductAdapter : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    private var products: List<Product> = emptyList()
    private var onReorderClick: ((Product) -> Unit)? = null

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(product: Product, onReorderClick: ((Product) -> Unit)?) {
            itemView.orderProductName.text = product.name
            // The options line is hidden when there is no chosen variant or its text is blank.
            val options = product.selectedVariant?.displayText
            itemView.orderProductOptions.text = options
            itemView.orderProductOptions.setVisibleIf(!options.isNullOrBlank())
            itemView.orderProductPrice.text = itemView.context.getString(
                R.string.order_product_price_quantity, product.price.formatWon(), product.quantity
            )
            // The click lambda captures the listener passed to bind. A listener set later with
            // setOnReorderClick reaches a row only after that row is bound again.
            itemView.orderProductReorder.setOnClickListener { onReorderClick?.invoke(product) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(parent.inflateView(R.layout.item_order_product))
    }

    fun setOnReorderClick(onReorderClick: (Product) -> Unit) {
        this.onReorderClick = onReorderClick
    }

    fun setProducts(products: List<Product>) {
        // notifyDataSetChanged rebinds every row without working out which products changed.
        this.products = products
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position], onReorderClick)
    }

    override fun getItemCount(): Int {
        return products.size
    }
}
