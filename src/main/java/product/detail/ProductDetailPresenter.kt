/*
 * Fetches one product by id, or parses one from passed JSON, and drives a detail screen through
 * ProductDetailView: option groups, stock state, quantity, and the add-to-cart and checkout
 * actions. Loading runs on an IO thread, and results arrive on the main thread. onProductLoaded
 * stores the product, and every later call reads that stored product and returns early while it is
 * absent. Option changes mutate the stored product's groups, then refreshButtons recomputes the
 * variant and stock indicators. The cart is looked up lazily by cartId, so cartId must be set
 * before the first addToCart or checkout.
 */
package product.detail

import app.base.BasePresenter
import app.cart.CartRepository
import app.cart.updateSelectedVariant
import app.data.MarketDataProvider
import com.valmebex.b2b.R
import app.cart.orZero
import app.cart.toIntOrZero
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductOption
import com.valmebex.mobile.market.model.ProductOptionsGroup
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class ProductDetailPresenter(private val gson: Gson, private val cartCollection: CartRepository,
                             private val marketDataProvider: MarketDataProvider)
    : BasePresenter<ProductDetailView>() {

    private var product: Product? = null
    /** The order whose cart gets the product; 0 is the default cart. */
    var cartId = 0L
    /**
     * Cart state is read once, on first use, so later adds and checks in this presenter all act
     * on this same object.
     */
    private val cart by lazy { cartCollection.getCartData(cartId) }
    /**
     * Holds the load subscriptions so that onDestroy can stop a pending load from reaching the
     * view.
     */
    private val disposables = CompositeDisposable()

    private fun refreshButtons() {
        // Does nothing until a product has been loaded.
        val product = this.product ?: return

        // Runs first so that showProduct and the stock checks below see the variant it picks.
        product.updateSelectedVariant()
        view?.run {
            showProduct(product)
            val productOutOfStock = product.stockStatus == "OUT_OF_STOCK"
            // Out-of-stock variants are keyed by the selected option ids ("12-7"), so the variant
            // that updateSelectedVariant picked is looked up among them.
            val variantOutOfStock = product.selectedVariant in product.outOfStockVariants.orEmpty().values
            // Example: an in-stock product with an out-of-stock variant shows out-of-stock and
            // option-unavailable, while an out-of-stock product shows out-of-stock but hides
            // option-unavailable.
            if (productOutOfStock || variantOutOfStock) showOutOfStock() else showAvailable()
            // Only a product in stock with an out-of-stock variant shows "option unavailable"
            when {
                !productOutOfStock && variantOutOfStock -> showOptionUnavailable()
                else -> hideOptionUnavailable()
            }
        }
    }

    private fun reportAndClose() {
        view?.apply {
            showError(R.string.addedToCart)
            close()
        }
    }

    private fun loadProductById(productId: Long): Single<Product> {
        // The default variant is applied inside map, before observeOn, so it runs on the IO
        // thread.
        return marketDataProvider.getProduct(productId).map { selectDefaultVariant(it) }
    }

    /**
     * Example: with groups 12 and 7, and a default variant holding only option 12, group 12 gets
     * that option's value and group 7 falls back to its first option. A group without options
     * stays null.
     */
    private fun selectDefaultVariant(product: Product): Product = product.apply {
        selectedVariant = defaultVariant
        optionsGroups.orEmpty().filterNotNull().forEach { optionsGroup ->
            val option = selectedVariant?.options.orEmpty().find { it.id == optionsGroup.id }
            optionsGroup.value = option?.value
        }
        // This second pass covers groups that the default variant does not mention.
        optionsGroups.orEmpty().filterNotNull().forEach { group ->
            if (group.value == null) group.apply {
                value = group.options?.firstOrNull()
            }
        }
    }

    fun loadProduct(productJson: String, productId: Long) {
        // An id of 0 or less means the JSON is used instead. Single.just parses it immediately on
        // the calling thread, before subscribeOn takes effect.
        val disposable = when {
            productId > 0 -> loadProductById(productId)
            else -> Single.just(gson.fromJson(productJson, Product::class.java))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onLoadStarted(it) }
                .doFinally { onLoadFinished() }
                .subscribe({ onProductLoaded(it) }, { onLoadError(it) })
        disposables.add(disposable)
    }

    private fun onLoadStarted(disposable: Disposable) = view?.showLoading()

    private fun onLoadFinished() = view?.hideLoading()

    private fun onProductLoaded(product: Product) {
        this.product = product
        view?.showOptionsGroups(product.optionsGroups.orEmpty().filterNotNull())
        refreshButtons()
        // Passing 0 makes setQuantity start at the product's minimum order quantity, or 1.
        setQuantity(0)
        view?.showContent()
    }

    private fun onLoadError(e: Throwable) {
        view?.hideLoading()
        // Network failures get their own message, and any other error gets the generic load
        // message.
        if (e is IOException) {
            view?.showError(R.string.NETWORK_ERROR)
        } else {
            view?.showError(R.string.LOAD_ERROR)
        }
    }

    fun selectOption(optionsGroup: ProductOptionsGroup, selectedOption: ProductOption) {
        val product = this.product ?: return
        // Groups are matched by id, and an unknown group id changes nothing but still refreshes
        // the view.
        product.optionsGroups.orEmpty().filterNotNull().find { it.id == optionsGroup.id }?.value = selectedOption
        refreshButtons()
    }

    fun setQuantity(quantity: Int) {
        // Quantities below the minimum are raised to it. Example: asking for 2 with
        // minOrderQuantity 5 stores 5.
        product?.quantity = maxOf(product?.minOrderQuantity ?: 1, quantity)
        view?.showQuantity(product?.quantity.toIntOrZero())
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    fun addToCart() {
        val product = this.product ?: return
        // A product already in the cart is not added twice, and the view only shows a message.
        if (cart.containsProduct(product)) {
            view?.showError(R.string.ALREADY_IN_CART)
        } else {
            cart.addProduct(product)
            reportAndClose()
        }
    }

    fun checkout() {
        val product = this.product ?: return
        // Checkout adds the product only when it is missing, then opens the cart in both cases
        // before closing this screen.
        if (!cart.containsProduct(product)) {
            cart.addProduct(product)
        }
        view?.openCart()
        view?.close()
    }

    fun saveCart() {
        // This always saves the default cart, whatever cartId holds.
        cartCollection.saveDefaultCart()
    }

}
