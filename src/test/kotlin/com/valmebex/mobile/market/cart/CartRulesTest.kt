/*
 * Checks cart bookkeeping and the formatting helpers without a server. CartState is fed a stored
 * cart, then locally added products, then a server answer grouped by seller. After each step the
 * resulting CartProduct lines and the price total are compared. The formatting tests pin won
 * amounts with and without grouping, the spaced price format with its fraction handling, phone
 * digit checks, and date patterns with their fallbacks.
 */
package com.valmebex.mobile.market.cart

import app.cart.CartState
import app.cart.DateFormatter
import app.cart.TextFormatUtils
import app.cart.formatPrice
import app.cart.formatWon
import app.cart.formatWonRounded
import com.valmebex.mobile.market.model.Cart
import com.valmebex.mobile.market.model.CartProduct
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.ProductVariant
import com.valmebex.mobile.market.model.ProductsBySeller
import com.valmebex.mobile.market.model.Seller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class CartRulesTest {

    /**
     * Builds a Product with only the fields the cart rules read; both variants stay null unless an
     * id is passed.
     */
    private fun product(id: Long, quantity: Int, variant: Long? = null, default: Long? = null) = Product(id = id, quantity = quantity,
            selectedVariant = variant?.let { ProductVariant(id = it) }, defaultVariant = default?.let { ProductVariant(id = it) })

    @Test
    fun cartLinesAreKeyedByProductAndVariant() {
        val state = CartState()
        // CartProduct takes product id, quantity and variant id; this line has variant 0, the case
        // the next add must match.
        state.setCart(Cart(mutableListOf(CartProduct(3, 1, 0))))

        // a line stored before its variant was known matches the default variant
        state.addProduct(product(3, 4, default = 101))
        // Adding replaced the quantity instead of summing it, so 1 became 4, and the line took on
        // variant 101.
        assertEquals(listOf(CartProduct(3, 4, 101)), state.products)
        // another variant of the same product is a line of its own
        state.addProduct(product(3, 1, variant = 102, default = 101))
        // Two lines now exist: product 3 on variant 101 and product 3 on variant 102.
        assertEquals(2, state.itemCount)

        val soap = product(4, 0)
        // The answer replaces the local lines. Product 3 comes back as quantity 2 on variant 101,
        // the zero-quantity soap is dropped, and product 5 has no variant, so it is stored with
        // variant 0.
        state.loadProductsBySeller(ProductsBySeller(BigDecimal.TEN, BigDecimal.ONE, BigDecimal.ONE,
                listOf(Seller(1, products = mutableListOf(product(3, 2, variant = 101))), Seller(2, products = mutableListOf(soap, product(5, 1))))))
        // lines the server answers with no quantity are dropped
        assertEquals(listOf(CartProduct(3, 2, 101), CartProduct(5, 1, 0)), state.products)
        // The total is taken from the answer's own figures, because these products carry no
        // prices.
        assertEquals(BigDecimal.ONE, state.priceInfo.totalProductsPrice)

        // sellers[1] holds only product 5 here because the soap was dropped from the seller too;
        // removing it empties both the cart line and that seller's list.
        state.removeProduct(state.sellers[1].products[0])
        assertEquals(listOf(CartProduct(3, 2, 101)), state.products)
        assertEquals(0, state.sellers[1].products.size)
    }

    @Test
    fun pricesAndPhonesAreFormattedAndChecked() {
        // formatWon groups thousands with commas and puts the minus sign before the ₩; null counts
        // as zero.
        assertEquals("₩1,500", 1500.formatWon())
        assertEquals("-₩1,500", (-1500).formatWon())
        assertEquals("₩0", (null as Int?).formatWon())
        // The rounded form drops the fraction, so 12345.99 gives ₩12,345, not ₩12,346.
        assertEquals("₩12,345", BigDecimal("12345.99").formatWonRounded())
        // formatPrice uses no-break spaces between digit groups and before the trailing ₩, and
        // extra digits are cut: 1234.567 at one place shows 1 234.5.
        assertEquals("1\u00A0234.5\u00A0₩", BigDecimal("1234.567").formatPrice(decimals = 1))
        assertEquals("0\u00A0₩", (null as BigDecimal?).formatPrice())

        // digitsOnly keeps only digits and turns null into an empty string.
        assertEquals("01012345678", TextFormatUtils.digitsOnly("010-1234-5678"))
        assertEquals("", TextFormatUtils.digitsOnly(null))
        // Spaces are ignored, but a country prefix makes the number invalid.
        assertEquals(true, TextFormatUtils.isValidPhone("010 1234 5678"))
        assertEquals(false, TextFormatUtils.isValidPhone("+82 010 1234 5678"))
    }

    @Test
    fun datesFallBackToTheDefaultPattern() {
        // GregorianCalendar months are zero-based, which is why the Calendar constant is passed
        // rather than a plain number.
        val date = GregorianCalendar(2024, Calendar.APRIL, 2, 9, 5).time
        assertEquals("2024.04.02", DateFormatter.formatDate(date))
        // A null pattern falls back to the default year.month.day form, the same as leaving the
        // pattern out.
        assertEquals("2024.04.02", DateFormatter.formatDate(date, null))
        assertEquals("02/04", DateFormatter.formatDate(date, "dd/MM"))
        assertEquals("2024.04.02 09:05", DateFormatter.formatDateTime(date, null))
        assertEquals("09:05", DateFormatter.formatTime(date))
        // A null date yields null, not an empty string.
        assertNull(DateFormatter.formatTime(null))
    }
}
