package product.detail

import app.base.BaseView
import com.valmebex.mobile.market.model.Product

interface VariantSelectView : BaseView {

    /**
     * How many products the cart holds, as the presenter passes it.
     */
    fun showCartCount(count: Int)

    fun showBuyButton()

    fun showProduct(product: Product)

    fun showOptionUnavailable()

    fun hideOptionUnavailable()

    fun hideBuyButton()
}
