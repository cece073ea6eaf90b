/*
 * Wraps MarketApi for the presenters, mostly by passing calls straight through. Cart lookups are
 * post-processed so that products with too little tracked stock are flagged before subscribers see
 * them. The class also holds a category subject that callers can share.
 */
package app.data

import io.reactivex.subjects.PublishSubject
import com.valmebex.mobile.market.model.CartBody
import com.valmebex.mobile.market.model.CartProduct
import com.valmebex.mobile.market.model.CategoryK
import com.valmebex.mobile.market.model.CreateOrderBody
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductsBySeller
import com.valmebex.mobile.market.model.UpdateOrderProductsBody
import io.reactivex.Single

class MarketDataProvider(
        private val api: MarketApi
) {

    /**
     * A PublishSubject replays nothing, so subscribers get only the categories emitted after they
     * subscribe.
     */
    private val categories: PublishSubject<CategoryK> = PublishSubject.create<CategoryK>()

    fun getCategories(): Single<List<CategoryK>> = api.getCategories()

    fun getCategoriesSubject() = categories

    fun getProduct(id: Long): Single<Product> = api.getProduct(id)

    fun getCartProducts(cartProducts: List<CartProduct>, offlineMarket: Boolean): Single<ProductsBySeller> {
        // The stock check runs on the parsed response inside the Single, before it reaches
        // subscribers.
        return api.getCartProducts(CartBody(cartProducts,offlineMarket )).map(this::markOutOfStock)
    }

    fun createOrder(order: CreateOrderBody) = api.createOrder(order)

    fun searchByBarcode(productCode: String?) = api.searchByBarcode(productCode)

    fun updateOrderProducts(id: Long, cartProducts: List<CartProduct>) =
            api.updateOrderProducts(UpdateOrderProductsBody(id, cartProducts))

    /**
     * Marks products that are out of stock
     */
    private fun markOutOfStock(
            result: ProductsBySeller
    ): ProductsBySeller {
        for (seller in result.sellers.orEmpty()) {
            for (product in seller.products) {
                // Comparing with true treats a null flag as untracked, so those products keep
                // their server status.
                if (product.isQuantityTrackable == true) {
                    val inventoryQuantity = product.inventoryQuantity
                    // For example, 3 in stock with a minimum order of 5 counts as out of stock,
                    // and so do 0 or an unknown quantity.
                    if (inventoryQuantity == null || inventoryQuantity < product.minOrderQuantity || inventoryQuantity <= 0) {
                        product.stockStatus = "OUT_OF_STOCK"
                    }
                }
            }
        }
        // The products were changed in place, so the same object is returned.
        return result
    }
}
