package product.detail

import app.base.BaseView
import com.valmebex.mobile.market.model.Product

interface VariantSelectView : BaseView {

    /**
     * Price value as the presenter passes it, with no formatting applied.
     */
    fun showPrice(price: Int)

    fun showVariantUnavailable()

    fun showProduct(product: Product)

    fun enableAddToCart()

    fun disableAddToCart()

    fun showVariantAvailable()
}
