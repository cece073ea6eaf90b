package searching

import app.base.BasePresenter
import app.cart.CartRepository
import app.data.MarketApi

/**
 * Text search over the market's products; a failed search shows the no-results view, whose tap
 * searches again.
 */
class SearchPresenter(
    private val api: MarketApi,
    private val cartCollection: CartRepository
) : BasePresenter<SearchResultsView>() {

    /**
     * 0 means no order; only then is the default cart saved on pause.
     */
    private var orderId = 0L

    fun setOrderId(orderId: Long) {
        this.orderId = orderId
    }

    fun search(query: String) {
        val disposable = applySchedulers(api.searchProducts(query))
            .doOnSubscribe {
                view?.hideNoResults()
                view?.hideResults()
                view?.showProgress()
            }
            .doFinally { view?.hideProgress() }
            .subscribe({ result ->
                // Gson leaves a missing "products" key null.
                val products = result.products.orEmpty()
                // An empty list and a failed request both end in showNoResults with this same
                // query.
                if (products.isEmpty()) {
                    view?.showNoResults(query)
                } else {
                    view?.showProducts(products)
                }
            }, { view?.showNoResults(query) })
        // The search is tied to the presenter's lifetime; doFinally still hides the progress if it
        // is disposed.
        addDisposable(disposable)
    }

    fun onPause() {
        // Negative ids count as no order too, so they also save the default cart.
        if (orderId <= 0) {
            cartCollection.saveDefaultCart()
        }
    }
}
