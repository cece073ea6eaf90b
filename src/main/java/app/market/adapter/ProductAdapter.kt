/*
 * Binds a list of products into cards that show the image, name, price, badges and stock state,
 * and reports card taps and action-button taps to one listener. Compact mode drops the image,
 * halal logo, event label and stock overlay, but keeps the prices and the bonus line. Each bind
 * sets every visibility on both branches because holders are recycled across different products.
 */
package app.market.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valmebex.mobile.market.model.Product
import kotlinx.android.synthetic.main.item_product.view.*
import com.valmebex.b2b.R
import app.cart.TextFormatUtils
import app.cart.mainImageUrl
import app.cart.unitLabel
import app.cart.hide
import app.cart.inflateView
import app.cart.loadImageWithPlaceholder
import app.cart.setPriceText
import app.cart.setVisibleIf
import app.cart.show
import app.cart.strikeThrough

class ProductAdapter : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    private var products: List<Product> = emptyList()
    private var listener: ProductClickListener? = null
    // Invoked when the last item is bound
    private var lastItemCallback: (() -> Unit)? = null
    private var compact: Boolean = false

    /**
     * The listener is read once, when the holder is created, so setListener or reset only reaches
     * holders created after the call.
     */
    class ProductViewHolder(private val listener: ProductClickListener?, itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(product: Product, compact: Boolean) {
            val placeholder = TextFormatUtils.buildLetterTile(product.name)
            if (compact) {
                itemView.productImage.hide()
            } else {
                itemView.productImage.show()
                itemView.productImage.loadImageWithPlaceholder(product.mainImageUrl, placeholder, placeholder, 320)
            }
            itemView.halalLogoView.setVisibleIf(product.isHalalCertified && !compact)
            if (product.eventTitle.isNullOrEmpty() || compact) {
                itemView.productEvent.hide()
            } else {
                if (product.isSale) {
                    // With eventTitle "Promo" and salePercent 15.4, the label becomes "Promo", a
                    // new line, then "15%"; the %.0f format rounds to a whole number.
                    itemView.productEvent.text = product.eventTitle + "\n%.0f%%".format(product.salePercent)
                } else {
                    itemView.productEvent.text = product.eventTitle
                }
                itemView.productEvent.show()
            }
            if (product.bonusRate > 0) {
                itemView.productBonus.text = itemView.context.getString(R.string.market_bonus_format, product.bonusRate)
                itemView.productBonus.show()
            } else {
                itemView.productBonus.hide()
            }
            itemView.title.text = product.name
            if (product.isSale) {
                // On sale, the main price shows salePrice and the struck-through preSalePrice
                // shows the regular price; a salePercent of 20.0 yields "-20%".
                itemView.price.setPriceText(product.salePrice)
                itemView.preSalePrice.setPriceText(product.price)
                itemView.preSalePrice.strikeThrough()
                itemView.salePercent.text = "-%.0f%%".format(product.salePercent)
                itemView.preSalePrice.show()
                itemView.salePercent.show()
            } else {
                itemView.price.setPriceText(product.price)
                itemView.preSalePrice.hide()
                itemView.salePercent.hide()
            }
            itemView.unit_label.text = product.unitLabel
            // Only the exact value OUT_OF_STOCK disables the action button and drops its click
            // handler; the whole card stays clickable.
            if (product.stockStatus == "OUT_OF_STOCK") {
                itemView.outOfStockOverlay.setVisibleIf(!compact)
                itemView.action.isEnabled = false
                itemView.action.setOnClickListener(null)
            } else {
                itemView.outOfStockOverlay.hide()
                itemView.action.isEnabled = true
                itemView.action.setOnClickListener { listener?.onItemActionClick(product) }
            }
            itemView.setOnClickListener { listener?.onItemClick(product) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductViewHolder(listener, parent.inflateView(R.layout.item_product))

    /**
     * Clears the data without notifying, so visible rows keep their views until the next layout
     * pass or setProducts.
     */
    fun reset() {
        products = emptyList()
        listener = null
    }

    /**
     * Takes effect only on rows bound after this call, because no notify is issued here.
     */
    fun setCompact(compact: Boolean) {
        this.compact = compact
    }

    fun setListener(listener: ProductClickListener?) {
        this.listener = listener
    }

    fun setLastItemCallback(lastItemCallback: (() -> Unit)?) {
        this.lastItemCallback = lastItemCallback
    }

    fun setProducts(products: List<Product>) {
        this.products = products
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position], compact)
        // Fires every time the last position is bound, including rebinds and scrolling back to it,
        // so the callback may run repeatedly for the same list.
        if (position == products.lastIndex) lastItemCallback?.invoke()
    }

    override fun getItemCount(): Int {
        return products.size
    }

    interface ProductClickListener {
        fun onItemClick(product: Product)
        fun onItemActionClick(product: Product)
    }
}
