/*
 * Holds one Cart and, optionally, a ProductsBySeller snapshot used for the seller list and price
 * totals. Every method that changes the cart emits the new item count on countSubject. A
 * PublishSubject only delivers counts emitted after a subscriber joins. loadProductsBySeller
 * rebuilds the cart from the snapshot in a fixed order: clear, store the snapshot, drop products
 * with quantity zero or less, then add each remaining product through addProduct.
 */
package app.cart

import io.reactivex.subjects.PublishSubject
import com.valmebex.mobile.market.model.Cart
import com.valmebex.mobile.market.model.CartProduct
import com.valmebex.mobile.market.model.PriceInfo
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductsBySeller
import com.valmebex.mobile.market.model.Seller

class CartState {

    private var cartData: Cart = Cart(mutableListOf())
    val countSubject: PublishSubject<Int> = PublishSubject.create()

    private var productsBySeller: ProductsBySeller? = null

    private fun removeOutOfStock() {
        productsBySeller?.sellers.orEmpty().forEach {
            it.products.removeAll { product -> product.quantity <= 0 }
        }
    }

    val cart: Cart
        get() = cartData

    val products: List<CartProduct>
        get() = cart.products.orEmpty()

    val itemCount: Int
        get() = products.size

    val sellers: List<Seller>
        get() = productsBySeller?.sellers.orEmpty()

    val priceInfo: PriceInfo
        get() = productsBySeller.let { prb ->
            PriceInfo(
                totalProductsPrice = prb?.totalProductPrice.orZero(),
                totalShippingFee = prb?.totalShippingFee.orZero(),
                totalPrice = prb?.totalAmount.orZero()
            )
        }

    fun addProduct(product: Product) {

        val cartProduct: CartProduct? = findCartProduct(product)
        // The variant falls back from the selected variant to the default variant, then to 0.
        val variantId: Long = product.selectedVariant?.id ?: product.defaultVariant?.id ?: 0L

        if (cartProduct == null)  {
            // When products is null nothing is added, but the count is still emitted.
            cart.products?.add(CartProduct(product.id, product.quantity, variantId))
        } else {
            // An existing entry takes the new quantity as given; quantities are not summed.
            cartProduct.quantity = product.quantity
            cartProduct.variantId = variantId
        }

        countSubject.onNext(itemCount)
    }

    fun clearCart() {
        cart.products?.clear()

        countSubject.onNext(itemCount)
    }

    fun findCartProduct(product: Product): CartProduct? {
        val defVarId: Long = product.defaultVariant?.id.toLongOrZero()
        val variantId: Long = product.selectedVariant?.id ?: defVarId

        return cart.products?.find {
            it.productId == product.id &&
            (it.variantId == variantId || (it.variantId == 0L && variantId == defVarId))
        }
    }

    fun containsProduct(product: Product): Boolean {
        return findCartProduct(product) != null
    }

    fun removeProduct(product: Product) {
        // This mutates the caller's Product. If that object sits in a seller list,
        // removeOutOfStock drops it there too.
        product.quantity = 0
        cart.products?.removeAll { it == findCartProduct(product) }
        removeOutOfStock()
        countSubject.onNext(itemCount)
    }

    fun setCart(value: Cart) {
        cartData = value
        countSubject.onNext(itemCount)
    }

    fun loadProductsBySeller(prb: ProductsBySeller) {
        clearCart()
        productsBySeller = prb
        removeOutOfStock();
        prb.sellers?.forEach { seller ->
            seller.products.forEach {
                // Each addProduct call emits a count, so subscribers see one emission per product.
                addProduct(it)
            }
        }
    }

}
