/*
 * Loads a product by id for choosing a variant, starting from a variant passed as JSON or from the
 * product's default. An optional mode fixes a given price and narrows each option group to its
 * current value. Each option choice updates a group value and reruns updateView, which picks the
 * variant and sets the buy button and unavailable states. In fixed-price mode, the buy button and
 * the unavailable message both stay hidden. For the default cart (cartId ≤ 0), it also follows the
 * cart's count and saves on saveCart. loadProduct must run first, since it sets the cartId and
 * mode the other methods read.
 */
package product.detail

import app.cart.CartRepository
import app.cart.updateSelectedVariant
import app.data.MarketDataProvider
import app.base.BasePresenter as RxPresenter
import app.cart.orZero
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductOption
import com.valmebex.mobile.market.model.ProductOptionsGroup
import com.valmebex.mobile.market.model.ProductVariant
import com.google.gson.Gson
import io.reactivex.disposables.Disposable

class VariantSelectPresenter(private val gson: Gson, private val marketDataProvider: MarketDataProvider,
                             private val cartCollection: CartRepository) : RxPresenter<VariantSelectView>() {

    private var product: Product? = null
    /**
     * Set by loadProduct, and read by updateView to hide the buy button and the unavailable
     * message regardless of stock.
     */
    private var ignoreVariantPrice = false

    private var cartId = 0L
    /**
     * The count subscription is kept apart from the base presenter's disposables and released in
     * onDestroy.
     */
    private var subscription: Disposable? = null

    private fun onProductLoaded(selectedVariant: ProductVariant?, ignoreVariantPrice: Boolean,
                                price: Int?, product: Product) {
        this.product = product.apply {
            // A passed variant wins, and a missing or unparseable one falls back to the default
            // variant.
            this.selectedVariant = selectedVariant ?: defaultVariant
            this.ignoreVariantPrice = ignoreVariantPrice
            if (ignoreVariantPrice) {
                // A null price keeps the loaded product's own price.
                price?.let { this.price = it }
                // The groups are replaced by the chosen variant's options, and each group's
                // choices shrink to its own value. A group with a null value ends up with no
                // choices.
                optionsGroups = this.selectedVariant?.options
                optionsGroups.orEmpty().filterNotNull().forEach { group ->
                    group.options = listOfNotNull(group.value)
                }
            } else {
                // This follows the same defaulting as the detail screen: first copy the variant's
                // value for each group id, then use the group's first option.
                optionsGroups.orEmpty().filterNotNull().forEach { group ->
                    val option = this.selectedVariant?.options.orEmpty().find { it.id == group.id }
                    group.value = option?.value
                }
                optionsGroups.orEmpty().filterNotNull().forEach { group ->
                    if (group.value == null) group.apply {
                        value = group.options?.firstOrNull()
                    }
                }
            }
        }
        updateView(product)
    }

    private fun updateView(product: Product) {
        product.updateSelectedVariant()
        view?.run {
            showProduct(product)
            val productOutOfStock = product.stockStatus == "OUT_OF_STOCK"
            // Keyed by the selected option ids ("12-7"), so the variant that
            // updateSelectedVariant picked is looked up among them.
            val variantOutOfStock = product.selectedVariant in product.outOfStockVariants.orEmpty().values
            // Example: with the fixed-price mode off and both product and variant in stock, the
            // buy button shows; any one of the three conditions hides it.
            if (!this@VariantSelectPresenter.ignoreVariantPrice && !productOutOfStock && !variantOutOfStock) {
                showBuyButton()
            } else {
                hideBuyButton()
            }
            when {
                !this@VariantSelectPresenter.ignoreVariantPrice && !productOutOfStock && variantOutOfStock ->
                    showOptionUnavailable()

                else -> hideOptionUnavailable()
            }
        }
    }

    fun selectOption(optionsGroup: ProductOptionsGroup, selectedOption: ProductOption) {
        val product = this.product ?: return
        // An unknown group id leaves the groups unchanged, but the view still refreshes.
        product.optionsGroups.orEmpty().filterNotNull().find { it.id == optionsGroup.id }?.value = selectedOption
        updateView(product)
    }

    /**
     * The cart is looked up again on every call, using the current cartId.
     */
    private fun getCart() = cartCollection.getCartData(cartId)

    /**
     * Ids of zero or less select the shared default cart. Only then are cart count updates
     * followed and the cart saved on saveCart.
     */
    private fun isDefaultCart() = cartId <= 0

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Errors from the cart count stream are dropped.
     */
    private fun ignoreError(e: Throwable) {}

    private fun onCartCountChanged(count: Int) {
        view?.showCartCount(count)
    }

    // Flags each option whose id is a key of the out-of-stock variants
    private fun markOutOfStockOptions(product: Product) = product.apply {
        // Example: option id 12 is flagged only when some key equals "12". With no out-of-stock
        // map, the flag becomes null.
        optionsGroups?.forEach { group ->
            group?.options?.forEach { option ->
                option?.isOutOfStock = outOfStockVariants?.keys?.any { outOfStockKey ->
                    outOfStockKey == option.id.toString()
                }
            }
        }
    }

    fun showInitialCartCount() {
        if (isDefaultCart()) {
            // This shows a one-time count, and later changes arrive through the subscription made
            // in loadProduct.
            view?.showCartCount(getCart().itemCount)
        }
    }

    fun loadProduct(cartId: Long, productId: Long, ignoreVariantPrice: Boolean,
                    variantJson: String?, price: Int?) {
        // Both values are stored before the asynchronous load, so updateView and the cart checks
        // see them.
        this.ignoreVariantPrice = ignoreVariantPrice
        this.cartId = cartId
        val selectedVariant = variantJson?.let {
            try {
                // Malformed variant JSON becomes null instead of failing the load.
                gson.fromJson<ProductVariant>(it, ProductVariant::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // Options are flagged in map, before onProductLoaded sets up the selection.
        val disposable = applySchedulers(marketDataProvider.getProduct(productId))
                .map { markOutOfStockOptions(it) }
                .subscribe({ onProductLoaded(selectedVariant, ignoreVariantPrice, price, it) },
                        { logError(it) })
        addDisposable(disposable)
        if (isDefaultCart()) {
            // Only the default cart's count changes are followed.
            subscription = getCart().countSubject
                    .subscribe({ onCartCountChanged(it) }, { ignoreError(it) })
        }
    }

    fun saveCart() {
        if (isDefaultCart()) {
            // Saving is skipped for any cart other than the default one.
            cartCollection.saveDefaultCart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The count subscription is released after the base presenter's own teardown.
        subscription?.dispose()
    }

}
