/*
 * Each search hides both result states and shows progress. It then ends with either showProducts
 * or showNoResults carrying the query.
 */
package searching

import app.base.BaseView
import com.valmebex.mobile.market.model.Product

/**
 * Search screen states driven by SearchPresenter.
 */
interface SearchResultsView : BaseView {
    fun showProgress()
    fun hideProgress()
    fun showProducts(products: List<Product>)
    fun showResults()
    fun hideResults()
    fun showNoResults(query: String)
    fun hideNoResults()
}
