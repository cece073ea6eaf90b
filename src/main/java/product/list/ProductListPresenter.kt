/*
 * Pages a category's products from MarketApi and appends each page to a list that stays in the
 * presenter, so a recreated view can show it again at once. loadCategory must run first, because
 * it sets the categoryId that every request uses. The page, loading and endReached fields gate
 * loadNextPage: a request starts only when none is running and the end has not been reached. Each
 * response updates those fields and then calls the view to show products, an empty state or an
 * error.
 */
package product.list

import app.data.MarketApi
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductsResult
import io.reactivex.disposables.Disposable
import app.base.BasePresenter
import java.io.IOException

class ProductListPresenter(private val api: MarketApi) : BasePresenter<ProductListView?>() {

    /**
     * This is the index of the next page to request. It advances only after a non-empty response.
     */
    private var page = 0
    private var loading = false
    private var endReached = false
    private var categoryId: Long = 0
    private var products: MutableList<Product> = mutableListOf()

    fun loadCategory(categoryId: Long, orderId: Long) {
        this.categoryId = categoryId
        // Products that are already cached are shown again without a network call.
        if (products.isNotEmpty()) {
            view?.hideLoading()
            view?.showProducts(products)
        } else {
            reset()
        }
    }

    /**
     * reset keeps the current products so they stay visible during a refresh. They are cleared
     * only when page 0 comes back with items.
     */
    fun reset() {
        page = 0
        endReached = false
        loading = false
        loadNextPage()
    }

    fun loadNextPage() {
        if (loading) {
            return
        }
        if (endReached) {
            view?.hideLoading()
            return
        }
        loadPage(page)
    }

    /**
     * The page is passed as a parameter so that onSuccess gets the page that was actually
     * requested.
     */
    private fun loadPage(page: Int) {
        // Loading state is set on subscribe and cleared when the request ends or is disposed
        val subscription = observe(api.getCategoryProducts(categoryId, page))
            .doOnSubscribe { disposable -> onLoadStart(disposable) }
            .doAfterTerminate { onTerminate() }
            .doFinally { onDispose() }
            .subscribe({ result -> onSuccess(page, result) }, ::onError)
        addDisposable(subscription)
    }

    private fun onLoadStart(disposable: Disposable) {
        loading = true
        view?.hideErrorAfterLoad()
        view?.hideError()
        view?.hideNoProducts()
        view?.showLoading()
    }

    private fun onTerminate() {
        hideLoading()
    }

    /**
     * doFinally runs on completion, on error and on dispose. After a normal completion,
     * hideLoading therefore runs twice: once here and once from onTerminate.
     */
    private fun onDispose() = hideLoading()

    private fun onSuccess(currentPage: Int, result: ProductsResult) {
        // An empty page ends paging. The empty-state view appears only if nothing was loaded
        // before: an empty page 0 shows noProductsView, while an empty page 3 keeps the list and
        // stops paging.
        if (result.products.isEmpty()) {
            markEndReached()
            if (products.isEmpty()) {
                view?.showNoProducts()
            }
        } else {
            // A refresh that returns items on page 0 replaces the old list instead of appending to
            // it.
            if (currentPage == 0 && products.isNotEmpty()) {
                products.clear()
            }
            advancePage(currentPage)
            // Null entries in the response are dropped.
            products.addAll(result.products.filterNotNull())
            view?.showProducts(products)
        }
    }

    private fun advancePage(currentPage: Int) {
        page = currentPage + 1
    }

    private fun markEndReached() {
        endReached = true
    }

    private fun hideLoading() {
        view?.hideLoading()
        loading = false
    }

    /**
     * Errors are shown only when no products are displayed. An IOException shows the connection
     * message, and any other failure shows a blank error view. page is not advanced, so a retry
     * requests the same page again.
     */
    private fun onError(throwable: Throwable) {
        if (throwable is IOException) {
            if (products.isEmpty()) {
                view?.showError()
            }
        } else {
            if (products.isEmpty()) {
                view?.showErrorWithoutText()
            }
        }
    }
}
