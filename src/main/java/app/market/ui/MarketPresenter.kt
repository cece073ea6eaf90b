/*
 * Drives the market home screen. setCartId stores the cart id that the cart getter resolves, then
 * loads the profile and categories and subscribes to cart count and pending-order changes. search
 * adds barcode matches into that cart. refreshCart, logout and openUrl react to user actions. Two
 * long-lived subscriptions are kept in fields for onDestroy; the rest go through addSubscription.
 */
package app.market.ui

import app.cart.CartRepository
import app.cart.CartState
import app.data.MarketDataProvider
import app.di.MarketBinder
import app.base.BasePresenter
import com.valmebex.mobile.market.model.CartProduct
import com.valmebex.mobile.market.model.CategoryK
import com.valmebex.mobile.market.model.SearchResult
import io.reactivex.disposables.Disposable

class MarketPresenter(
        private val marketBinder: MarketBinder,
        private val marketDataProvider: MarketDataProvider,
        private val cartCollection: CartRepository
) : BasePresenter<MarketView>() {

    private var cartSubscription: Disposable? = null
    private var pendingOrderSubscription: Disposable? = null

    /**
     * Looked up by cartId on every access, so it follows the latest setCartId.
     */
    private val cart: CartState
        get() = cartCollection.getCartData(cartId)

    /**
     * Stays 0 until setCartId runs, so earlier calls such as search use cart 0.
     */
    private var cartId: Long = 0

    private fun updateProfileInfo() {
        view?.showProfile(marketBinder.getFullName(), marketBinder.getCurrentUserPhone())
        view?.showContacts(marketBinder.getBankName(), marketBinder.getBankAccount())
        // The scan button follows the role, which the profile call stores.
        if (marketBinder.isAgent()) {
            view?.showScanButton()
        } else {
            view?.hideScanButton()
        }
    }

    fun openUrl(url: String) {
        if (marketBinder.isLoggedIn()) {
            view?.openDeepLink(url)
        } else {
            // When logged out, the URL goes to the login screen instead of being opened.
            view?.openLogin(url)
        }
    }

    fun refreshCart() {
        view?.showCartTotal(cart.itemCount)
        view?.showPendingOrder(marketBinder.hasPendingOrder())
    }

    fun logout() {
        // The local cart is cleared before the binder logs out, and the view is told only
        // afterwards.
        cartCollection.clear()
        marketBinder.logout()
        view?.showLoggedOut()
    }

    fun search(query: String?) {
        // doFinally hides the loader after success, error or disposal. Errors are otherwise
        // swallowed.
        val disposable = applySchedulers(marketDataProvider.searchByBarcode(query))
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe(
                        { result: SearchResult ->
                            if (result.products.isEmpty()) {
                                view?.showSearchEmpty(query)
                            } else {
                                for (product in result.products) {
                                    // Quantities go up by one per scan. A product already in the
                                    // cart with quantity 2 is re-added with quantity 3, and a new
                                    // product is added with 1. The result object itself is changed
                                    // before addProduct.
                                    val cartProduct: CartProduct? = cart.findCartProduct(product)
                                    if (cartProduct == null) {
                                        product.quantity = 1
                                        cart.addProduct(product)
                                    } else {
                                        product.quantity = cartProduct.quantity + 1
                                        cart.addProduct(product)
                                    }
                                }
                            }
                        },
                        { })
        addSubscription(disposable)
    }

    fun saveCart() {
        cartCollection.saveDefaultCart()
    }

    fun setCartId(cartId: Long) {
        this.cartId = cartId
        // updateProfileInfo runs once on subscribe with the stored values and again after the load
        // completes. A failed load leaves the first display in place.
        val profileDisposable = applyCompletableSchedulers(marketBinder.loadProfile()
        )
                .doOnSubscribe { updateProfileInfo() }
                .subscribe({ updateProfileInfo() }, { })
        addSubscription(profileDisposable)
        val disposable = applySchedulers(marketDataProvider.getCategories())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe(
                        { data: List<CategoryK>? -> view?.showCategories(data ?: emptyList()) },
                        { })
        addSubscription(disposable)
        // Without observeOn, refreshCart runs on whichever thread the count subject emits on.
        cartSubscription = cart.countSubject
                .subscribe({ refreshCart() }, {  })
        // Pending-order changes drive the badge, while refreshCart sets it from
        // hasPendingOrder.
        pendingOrderSubscription = marketBinder.getPendingOrderSubject()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ hasPendingOrder: Boolean -> view?.showPendingOrder(hasPendingOrder) }, { })
    }

    override fun onDestroy() {
        super.onDestroy()
        cartSubscription?.dispose()
        pendingOrderSubscription?.dispose()
    }
}
