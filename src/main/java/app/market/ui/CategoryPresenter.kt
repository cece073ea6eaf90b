/*
 * Feeds the category screen. loadCategories starts three streams that all share one
 * CompositeDisposable: the category subject, a lookup in the full category tree, and cart count
 * changes. Data is fetched on the io scheduler and delivered on the main thread. onDestroy
 * disposes the composite, which ends every stream at once.
 */
package app.market.ui

import app.cart.CartRepository
import app.cart.CartState
import app.base.BasePresenter
import app.data.MarketDataProvider
import com.valmebex.mobile.market.model.CategoryK
import io.reactivex.disposables.CompositeDisposable

class CategoryPresenter(
    private val cartCollection: CartRepository,
    private val marketDataProvider: MarketDataProvider
) : BasePresenter<CategoryView>() {

    /**
     * After dispose(), any disposable added to this composite is disposed immediately, so
     * loadCategories after onDestroy starts nothing lasting.
     */
    private var subscriptions = CompositeDisposable()

    /**
     * Fetched from the repository on each access, so counts always come from the repository's
     * current cart.
     */
    private val currentCart: CartState
        get() = cartCollection.getCartData()

    /**
     * Each call adds three more subscriptions; none are removed until onDestroy.
     */
    fun loadCategories(categoryId: Long) {
        val categoryDisposable = marketDataProvider.getCategoriesSubject()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { category: CategoryK ->
                    view?.showSubCategories(category.subCategories ?: emptyList())
                    view?.showTitle(category.name)
                }
        subscriptions.add(categoryDisposable)
        // Nothing fills the subject above, so this screen's category is looked up in the tree.
        subscriptions.add(marketDataProvider.getCategories()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ categories ->
                    findCategory(categories, categoryId)?.let { category ->
                        view?.showSubCategories(category.subCategories ?: emptyList())
                        view?.showTitle(category.name)
                    }
                }, { }))
        // No subscribeOn here, so the work starts on the calling thread; count changes are moved
        // to the main thread. Errors are ignored.
        val disposable = currentCart.countSubject
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ updateCartTotal() }, { })
        subscriptions.add(disposable)
    }

    /**
     * Depth-first search. For example, with [A(1, [B(2), C(3)]), D(4)] and id 3, it checks A,
     * recurses into [B, C], and returns C before reaching D. Null lists count as empty, and no
     * match gives null, so nothing is shown.
     */
    private fun findCategory(categories: List<CategoryK>?, id: Long): CategoryK? =
            categories.orEmpty().firstNotNullOfOrNull { if (it.id == id) it else findCategory(it.subCategories, id) }

    fun saveCart() {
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
