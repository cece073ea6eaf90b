/*
 * Shows a checkout cart in a RecyclerView as one flat list with three kinds of row: product rows,
 * a shipping-fee row after each seller whose fee is above zero, and one summary row at the end.
 * setSellers builds that list and diffs it against the previous one with DiffUtil, so only rows
 * that changed are rebound. Product rows send typed quantities back through updateQuantity, which
 * clamps the value on the Product itself and tells the CartListener. Swipes, clicks, comments, the
 * offline-market checkbox and submit also go to the listener. Set editingOrder before calling
 * setSellers, because the summary row copies the flag when the list is built.
 */
package app.checkout

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.valmebex.b2b.R
import app.cart.TextFormatUtils
import app.cart.formatWon
import app.cart.formatWonRounded
import app.cart.mainImageUrl
import app.cart.loadImageWithPlaceholder
import app.cart.orZero
import app.cart.setVisibleIf
import app.market.adapter.SwipeListener
import com.valmebex.mobile.market.model.PriceInfo
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.Seller
import kotlinx.android.synthetic.main.item_cart_product.view.*
import kotlinx.android.synthetic.main.item_cart_seller.view.*
import kotlinx.android.synthetic.main.item_cart_summary.view.*
import java.math.BigDecimal

class CartAdapter(private val listener: CartListener?) : RecyclerView.Adapter<CartAdapter.ItemHolder>(), SwipeListener {
    private var items: List<CartItem> = emptyList()
    /**
     * canSwipe reads this flag every time it runs, but SummaryItem only gets a copy of it during
     * setSellers.
     */
    var editingOrder = false

    override fun getItemCount() = items.size

    /**
     * The numbers 0 for product, 1 for seller and 2 for summary must match onCreateViewHolder and
     * getLayoutRes.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is SellerItem -> 1
        is SummaryItem -> 2
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutRes(viewType), parent, false)

        return when (viewType) {
            1 -> SellerHolder(view)
            // Passing ::updateQuantity lets each product row's text edits go back through the
            // adapter's clamping and listener call.
            2 -> SummaryHolder(view, listener)
            else -> ProductHolder(view, listener, ::updateQuantity)
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // When an order is edited a product can only be swiped away while more than one product is left
    override fun canSwipe(position: Int) = getItem(position) is ProductItem && (!editingOrder || items.count { it is ProductItem } > 1)

    /**
     * Only the listener is told here; items is left as it is, so the row leaves the list only when
     * setSellers is later called without that product. getOrNull ignores a position outside the
     * list.
     */
    override fun onSwiped(position: Int) {
        (items.getOrNull(position) as? ProductItem)?.product?.let { product ->
            listener?.onProductRemoved(product)
        }
    }

    fun clear() {
        // Replaces the whole list without a diff, so every row is redrawn.
        items = emptyList()
        notifyDataSetChanged()
    }

    fun setSellers(sellers: List<Seller>, priceInfo: PriceInfo, agent: Boolean, offlineMarket: Boolean, comments: String?) {
        val items = ArrayList<CartItem>()

        // For each seller, its products come first and its shipping row follows; a seller whose
        // fee is not above zero after orZero gets no row.
        sellers.forEach { seller ->
            seller.products.forEach { product -> items.add(ProductItem(product)) }

            if (seller.totalShippingFee.orZero() > BigDecimal.ZERO) {
                items.add(SellerItem(seller))
            }
        }

        // The summary is added only when some product or seller row exists, so an empty cart gives
        // an empty list. Example: seller A with fee 3000 and two products, then seller B with fee
        // 0 and one product, gives [P, P, A, P, Summary].
        if (items.isNotEmpty()) {
            items.add(SummaryItem(priceInfo, editingOrder, agent, offlineMarket, comments))
        }

        // The diff compares the current list with the new one, so it must run before this.items is
        // replaced; the new list has to be in place before dispatching so the rebinds read the new
        // rows.
        val diff = DiffUtil.calculateDiff(
                ItemDiffCallback(this.items, items.toList())
        )

        this.items = items.toList()
        diff.dispatchUpdatesTo(this)
    }

    /**
     * A negative position, such as the -1 a detached holder reports, is mapped to row 0.
     */
    private fun getItem(position: Int) =
            items[if (position < 0) 0 else position]

    private fun getLayoutRes(viewType: Int) = when (viewType) {
        0 -> R.layout.item_cart_product
        1 -> R.layout.item_cart_seller
        2 -> R.layout.item_cart_summary
        else -> R.layout.item_cart_product
    }

    /**
     * For a trackable product the range is minOrderQuantity up to max(1, minOrderQuantity,
     * inventory or 0). Example: min 2, inventory 5; input 9 gives min(9, 5) = 5 and input 0 gives
     * 2. Other products only have the lower bound. The returned value is the stored one, which the
     * holder writes back if it differs from what was typed.
     */
    private fun updateQuantity(position: Int, quantity: Int): Int {
        // The position must point to a product row, or the cast throws.
        val product = (items[position] as CartAdapter.ProductItem).product
        val oldQuantity = product.quantity

        if (quantity != oldQuantity) {
            if (product.isQuantityTrackable == true) {
                product.quantity = Math.min(Math.max(product.minOrderQuantity, quantity), Math.max(1, Math.max(product.minOrderQuantity, product.inventoryQuantity?.toInt() ?: 0)))
            } else {
                product.quantity = Math.max(product.minOrderQuantity, quantity)
            }

            if (oldQuantity != product.quantity) {
                // The listener runs only when clamping left a different stored quantity, so typing
                // a value that clamps back to the current one reports nothing.
                listener?.onQuantityChanged(product)
            }
        }

        return product.quantity
    }

    interface CartListener {
        fun onQuantityChanged(product: Product)
        fun onProductClicked(product: Product)
        fun onProductRemoved(product: Product)
        fun onCommentsChanged(comments: String)
        fun onOfflineMarketChanged(offlineMarket: Boolean)
        fun onSubmit()
    }

    private class ItemDiffCallback(
        private val oldItems: List<CartItem>,
        private val newItems: List<CartItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        /**
         * Product rows compare the fields the row shows; seller rows compare only the fee; rows of
         * different kinds are never equal.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldCartItem = oldItems[oldItemPosition]
            val newCartItem = newItems[newItemPosition]

            return if (oldCartItem is ProductItem && newCartItem is ProductItem) {
                val oldItem = oldCartItem.product
                val newItem = newCartItem.product

                if (oldItem.quantity != newItem.quantity) {
                    println(oldItem)
                }

                when {
                    // updateQuantity changes Product objects in place, so when both lists hold the
                    // same instance the row counts as unchanged and is not rebound.
                    oldItem === newItem -> true

                    (oldItem.id != newItem.id
                            || oldItem.name != newItem.name
                            || oldItem.selectedVariant?.displayText != newItem.selectedVariant?.displayText
                            || oldItem.price != newItem.price
                            || oldItem.isSale != newItem.isSale
                            || oldItem.quantity != newItem.quantity
                            || oldItem.mainImageUrl != newItem.mainImageUrl) -> false

                    else -> true
                }

            } else if (oldCartItem is SellerItem && newCartItem is SellerItem) {
                oldCartItem.seller.totalShippingFee == newCartItem.seller.totalShippingFee
            } else if (oldCartItem is SummaryItem && newCartItem is SummaryItem) {
                // Summary rows ignore agent and editingOrder, so changing only those does
                // not rebind the row.
                oldCartItem.priceInfo.totalPrice == newCartItem.priceInfo.totalPrice
                        && oldCartItem.priceInfo.totalProductsPrice == newCartItem.priceInfo.totalProductsPrice
                        && oldCartItem.priceInfo.totalShippingFee == newCartItem.priceInfo.totalShippingFee
                        && oldCartItem.offlineMarket == newCartItem.offlineMarket
                        && oldCartItem.comments == newCartItem.comments
            } else {
                false
            }
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldCartItem = oldItems[oldItemPosition]
            val newCartItem = newItems[newItemPosition]

            return if (oldCartItem is ProductItem && newCartItem is ProductItem) {
                // Rows match by id, so a product or seller keeps its row even when its contents
                // change; the row is then rebound rather than removed and inserted.
                oldCartItem.product.id == newCartItem.product.id
            } else if (oldCartItem is SellerItem && newCartItem is SellerItem) {
                oldCartItem.seller.id == newCartItem.seller.id
            } else if (oldCartItem is SummaryItem && newCartItem is SummaryItem) {
                // There is at most one summary row, so it matches whenever offlineMarket is
                // unchanged.
                oldCartItem.offlineMarket == newCartItem.offlineMarket
            } else {
                false
            }
        }
    }

    abstract class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(viewModel: CartItem)
    }

    /**
     * The TextWatcher is added only once, in init; each bind swaps the quantityListener it calls,
     * because a recycled holder moves between products.
     */
    class ProductHolder(itemView: View, private val listener: CartListener?, private val quantityHandler: (position: Int, quantity: Int) -> Int) : ItemHolder(itemView) {
        private var quantityListener: ((quantity: Int) -> Unit)? = null

        init {
            itemView.quantityInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    // Empty or non-numeric text counts as 0, which updateQuantity then raises to
                    // at least minOrderQuantity.
                    val quantity = (editable?.toString() ?: "").toIntOrNull()
                            ?: 0

                    quantityListener?.invoke(quantity)
                }
            })
        }

        override fun bind(viewModel: CartItem) {
            val product = (viewModel as ProductItem).product

            itemView.productName.text = product.name
            itemView.productVariant.text = product.selectedVariant?.displayText

            val priceString = product.price.formatWon()

            if (product.isSale) {
                // Shows the regular price struck through, then the sale price; the span covers
                // only the first priceString.length characters.
                itemView.productPrice.setText(String.format("%s %s", priceString, product.salePrice.formatWon()), TextView.BufferType.SPANNABLE)
                (itemView.productPrice.text as Spannable).setSpan(StrikethroughSpan(), 0, priceString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                itemView.productPrice.text = priceString
            }

            // Cleared before the text is set so that bind's own setText does not send a quantity
            // to updateQuantity for the previous product.
            quantityListener = null

            if (itemView.quantityInput.text.toString() != product.quantity.toString()) {
                itemView.quantityInput.setText(product.quantity.toString())
            }

            // Writing the corrected value fires the watcher again. The handler then gets a value
            // equal to the stored one and returns it unchanged, so the loop stops after one round.
            quantityListener = { quantity ->
                val correctQuantity = quantityHandler.invoke(bindingAdapterPosition, quantity)

                if (quantity != correctQuantity) {
                    itemView.quantityInput.setText(correctQuantity.toString())
                }
            }

            val placeholder = TextFormatUtils.buildLetterTile(product.name)
            val imageUrl = product.mainImageUrl
            itemView.productImage.loadImageWithPlaceholder(imageUrl, placeholder, placeholder)
            itemView.setOnClickListener { listener?.onProductClicked(product) }

            // The buttons only rewrite the text. Clamping happens through the watcher, so pressing
            // decrease at the minimum shows the lower number and then snaps back.
            itemView.decreaseButton.setOnClickListener {
                val quantity = itemView.quantityInput.text.toString().toIntOrNull()
                        ?: 0

                itemView.quantityInput.setText("${quantity - 1}")
            }

            itemView.increaseButton.setOnClickListener {
                val quantity = itemView.quantityInput.text.toString().toIntOrNull()
                        ?: 0

                itemView.quantityInput.setText("${quantity + 1}")
            }

            itemView.outOfStockOverlay.setVisibleIf(product.stockStatus == "OUT_OF_STOCK")
        }
    }

    class SellerHolder(itemView: View) : ItemHolder(itemView) {
        override fun bind(viewModel: CartItem) {
            val seller = (viewModel as SellerItem).seller
            // setSellers builds a seller row only after totalShippingFee passes the above-zero
            // check.
            itemView.sellerShippingFee.text = itemView.context.getString(R.string.cart_seller_shipping_fee, seller.totalShippingFee!!.formatWonRounded())
        }
    }

    class SummaryHolder(itemView: View, private val listener: CartListener?) : ItemHolder(itemView) {
        init {
            // afterTextChanged also fires for the setText in bind, so each bind reports the
            // current comments to the listener.
            itemView.comments.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    listener?.onCommentsChanged(editable.toString())
                }
            })
        }

        override fun bind(viewModel: CartItem) {
            val cartItem = (viewModel as SummaryItem)
            val priceInfo = cartItem.priceInfo

            itemView.totalProductsPrice.text = priceInfo.totalProductsPrice.formatWonRounded()
            itemView.totalShippingFee.text = priceInfo.totalShippingFee.formatWonRounded()
            // The total shown is totalProductsPrice plus totalShippingFee, not
            // priceInfo.totalPrice.
            itemView.totalPrice.text = (priceInfo.totalProductsPrice + priceInfo.totalShippingFee).formatWonRounded()
            itemView.offlineMarketCheckbox.setVisibleIf(cartItem.agent)
            itemView.comments.setVisibleIf(cartItem.offlineMarket)
            itemView.comments.setText(cartItem.comments)
            itemView.offlineMarketCheckbox.isChecked = cartItem.offlineMarket

            itemView.offlineMarketCheckbox.setOnCheckedChangeListener { _, isChecked ->
                listener?.onOfflineMarketChanged(isChecked)
            }

            itemView.submitButton.setOnClickListener { listener?.onSubmit() }
            // The submit label depends on editingOrder as it was copied into this SummaryItem.
            itemView.submitButton.setText(if (cartItem.editingOrder) R.string.cart_full_checkout else R.string.cart_checkout)
        }
    }

    /**
     * CartItem has no members; the adapter and diff callback tell rows apart with is checks.
     */
    interface CartItem

    class SellerItem(val seller: Seller) : CartItem
    class ProductItem(val product: Product) : CartItem
    /**
     * Holds the values the summary row shows, as they were when setSellers built the list.
     */
    class SummaryItem(val priceInfo: PriceInfo, val editingOrder: Boolean, val agent: Boolean, val offlineMarket: Boolean, val comments: String?) : CartItem
}
