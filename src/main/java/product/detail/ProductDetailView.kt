/*
 * Callbacks the presenter uses to render one product: loading and content states, option groups,
 * quantity, stock indicators and errors, plus openCart and close for leaving the screen.
 */
package product.detail

import app.base.BaseView
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductOptionsGroup

/**
 * Screen contract driven by ProductDetailPresenter; messageRes takes R.string values.
 */
interface ProductDetailView : BaseView {

    fun showError(messageRes: Int)

    fun showProduct(product: Product)

    fun openCart()

    fun showLoading()

    fun hideLoading()

    fun close()

    fun showContent()

    fun showQuantity(quantity: Int)

    fun showOptionsGroups(groups: List<ProductOptionsGroup>)

    fun showOutOfStock()

    fun showOptionUnavailable()

    fun hideOptionUnavailable()

    fun showAvailable()
}
