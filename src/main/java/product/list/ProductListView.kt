/*
 * Defines the callbacks the presenter uses to show products and switch the loading, empty and
 * error states on screen.
 */
package product.list

import com.valmebex.mobile.market.model.Product
import app.base.BaseView

interface ProductListView : BaseView {
    fun showProducts(products: List<Product>)
    fun showNoProducts()
    fun hideNoProducts()
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun hideErrorAfterLoad()
    fun hideError()
    fun showErrorWithoutText()
}
