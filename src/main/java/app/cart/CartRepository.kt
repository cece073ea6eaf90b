/*
 * Keeps one default cart and a set of per-id carts, each held as a CartState. The default cart is
 * read lazily on the first getCartData call without an id, and saveDefaultCart writes it back
 * through marketBinder as JSON. For each id, setCart stores two versions: a CartState that is
 * handed out, and a separate Cart in carts built from fresh CartProduct objects. hasChanges
 * compares these two versions.
 */
package app.cart

import app.di.MarketBinder
import com.valmebex.mobile.market.model.Cart
import com.valmebex.mobile.market.model.CartProduct
import com.google.gson.Gson

class CartRepository(private val marketBinder: MarketBinder, private val gson: Gson) {

    private var loaded = false

    private val defaultCartData: CartState = CartState()
    private val cartStates = mutableMapOf<Long, CartState>()
    private val carts = mutableMapOf<Long, Cart>()

    fun getCartData(cartId: Long = 0L): CartState {
        return if (cartId <= 0L) {
            // The saved cart is read once only. loaded is set in finally, so a missing or
            // unparsable saved cart is not retried, and the default cart stays empty.
            if (!loaded) loadSavedCart()
            return defaultCartData
        } else getCartState(cartId)
    }

    private fun getCartState(cartId: Long): CartState {
        var result = cartStates[cartId]
        if (result == null) {
            // An unknown id gets a new empty state that is not stored in cartStates, so edits to
            // it are lost on the next call.
            result = CartState()
            result.setCart(Cart())
        }
        return result
    }

    private fun loadSavedCart() {
        try {
            // The default cart is read through getSavedCart and written back by
            // saveDefaultCart through saveCart.
            gson.fromJson(marketBinder.getSavedCart(), Cart::class.java)?.let { cart ->
                defaultCartData.setCart(cart)
            }
        } catch (ex: Exception) {
        } finally {
            loaded = true
        }
    }

    fun clear() {
        defaultCartData.clearCart()
        // carts and the loaded flag are left as they are, so hasChanges can still find entries
        // after this.
        cartStates.clear()
    }

    fun hasChanges(cartId: Long): Boolean {
        // A missing entry in carts means no changes. A missing CartState counts as an empty
        // original list.
        val updatedProducts = carts[cartId]?.products ?: return false
        val originalProducts = cartStates[cartId]?.cart?.products ?: emptyList()

        return when {
            updatedProducts.isEmpty() -> {
                // An empty list in carts reports no changes, even when the original had products.
                false
            }
            updatedProducts.size != originalProducts.size -> {
                true
            }
            else -> {
                // If the sizes are equal, each product is matched by productId and compared with
                // !=, which calls CartProduct.equals. For example, sizes 2 and 3 give true at
                // once.
                updatedProducts.forEach { updated ->
                    val original = originalProducts.find { original ->
                        original.productId == updated.productId
                    }
                    if (original != updated) return true
                }
                false
            }
        }
    }

    fun removeCart(cartId: Long) {
        carts.remove(cartId)
    }

    fun saveDefaultCart() {
        marketBinder.saveCart(gson.toJson(defaultCartData.cart))
    }

    fun setCart(cartId: Long, products: List<CartProduct>) {
        val cartState: CartState = CartState()
        cartState.setCart(Cart(products.toMutableList()))
        cartStates[cartId] = cartState

        // The copies are new CartProduct instances, so later in-place edits to the products in the
        // CartState do not reach carts.
        carts[cartId] = Cart(products.map {
            CartProduct(it.productId, it.quantity, it.variantId)
        }.toMutableList())
    }

}
