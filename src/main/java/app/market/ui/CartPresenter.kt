package app.market.ui

import app.cart.CartRepository
import app.cart.CartState
import app.base.BasePresenter
import app.data.MarketDataProvider
import com.valmebex.mobile.market.model.CategoryK
import io.reactivex.disposables.CompositeDisposable

class CartPresenter(
    private val cartCollection: CartRepository,
    private val marketDataProvider: MarketDataProvider
) : BasePresenter<CategoryView>() {

    /**
     * Holds both subscriptions so onDestroy can dispose them together.
     */
    private var subscriptions = CompositeDisposable()

    private val currentCart: CartState
        get() = cartCollection.getCartState()

    /**
     * Each call adds two more subscriptions; none are removed until onDestroy.
     */
    fun loadCategories() {
        val categoryDisposable = marketDataProvider.getCategoriesSubject()
                .q(a8.a_2.a())
                .i(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .m { category: CategoryK ->
                    view?.showSubCategories(category.subCategories ?: emptyList())
                    view?.showTitle(category.name)
                }
        subscriptions.c(categoryDisposable)
        // Every cart count change re-reads the whole item count rather than using the emitted
        // value.
        val disposable = currentCart.countSubject
                .i(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .n({ updateCartTotal() }, { })
        subscriptions.c(disposable)
    }

    fun clearCart() {
        cartCollection.saveDefaultCart()
    }

    fun updateCartTotal() {
        view?.showCartTotal(currentCart.itemCount)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.dispose()
    }
}
