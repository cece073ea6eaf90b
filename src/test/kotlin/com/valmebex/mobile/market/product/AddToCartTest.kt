/*
 * Tests the add-to-cart screen against the stub server after a login in setUp. The screen is
 * opened with "product_id" and an optional "order_id" extra, and loaded waits until it shows its
 * content. Tests choose option values through spinners, idling the main looper so selection
 * callbacks run, and change quantity with the increment and decrement buttons. The saved cart is
 * read as JSON through the injector's marketBinder and parsed with Gson into Cart. Tests pause the
 * activity before reading it, and check stock, minimum quantity, add-to-order mode and load
 * failure along the way.
 */
package com.valmebex.mobile.market.product

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import app.di.MarketInjector
import com.google.gson.Gson
import com.valmebex.b2b.R
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.model.Cart
import com.valmebex.mobile.market.model.CartProduct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testing.TestServer
import testing.logIn
import java.time.Duration
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class AddToCartTest {
    @get:Rule val server = TestServer()
    /**
     * The application object is shared by every screen opened in a test, which lets savedCart see
     * what the activities wrote.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test logs in first because the product requests need a session.
     */
    @Before
    fun setUp() = logIn()

    /**
     * Returns the controller, not the activity, so tests can drive later lifecycle steps such as
     * pause. orderId defaults to 0, and the add-to-order test passes a real order id to change
     * where Buy now sends the product.
     */
    private fun open(productId: Long, orderId: Long = 0): ActivityController<AddToCartActivity> {
        val intent = Intent(app, AddToCartActivity::class.java).putExtra("product_id", productId).putExtra("order_id", orderId)
        return Robolectric.buildActivity(AddToCartActivity::class.java, intent).setup()
    }

    /**
     * The content view becoming visible marks the end of the product load; apply returns the same
     * activity for chaining.
     */
    private fun loaded(controller: ActivityController<AddToCartActivity>) = controller.get().apply {
        waitUntil { findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
    }

    private fun AddToCartActivity.quantity() = findViewById<EditText>(R.id.quantityInput).text.toString()

    private fun AddToCartActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * orEmpty makes a cart whose products list is null compare equal to an empty list.
     */
    private fun savedCart(): List<CartProduct> =
            Gson().fromJson((app as MarketInjector).marketBinder.getSavedCart(), Cart::class.java).products.orEmpty()

    @Test
    fun addPutsTheChosenVariantAndQuantityInTheCartOnce() {
        val first = open(5)
        val screen = loaded(first)
        // getChildAt(1) is the second option group row of product 5, and its spinner's position 1
        // is that group's second value.
        val size = screen.findViewById<LinearLayout>(R.id.optionsContainer).getChildAt(1).findViewById<Spinner>(R.id.optionGroupSpinner)
        size.setSelection(1)
        // Spinner selection callbacks are posted to the main looper, so idling for 100 ms lets the
        // chosen variant take effect before anything else is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Product 5 starts at quantity 1, and one increment makes it 2.
        assertEquals("1", screen.quantity())
        screen.findViewById<View>(R.id.buttonIncrement).performClick()
        assertEquals("2", screen.quantity())

        screen.findViewById<View>(R.id.buttonAddToCart).performClick()
        // A successful add shows the addedToCart toast and closes the screen.
        assertEquals(app.getString(R.string.addedToCart), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // The cart is read only after pausing the activity; the assertion depends on the cart
        // having been saved by then.
        first.pause()
        // Exactly one entry is expected, built from product 5, quantity 2 and the chosen variant.
        assertEquals(listOf(CartProduct(5, 2, 202)), savedCart())

        // A second screen picks the same product and variant, so the add must be refused.
        val again = loaded(open(5))
        again.findViewById<LinearLayout>(R.id.optionsContainer).getChildAt(1).findViewById<Spinner>(R.id.optionGroupSpinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        again.findViewById<View>(R.id.buttonAddToCart).performClick()
        // A duplicate gives the ALREADY_IN_CART toast and the screen stays open, so the cart keeps
        // its single entry.
        assertEquals(app.getString(R.string.ALREADY_IN_CART), ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
    }

    @Test
    fun buyNowAddsAndOpensMyCart() {
        val controller = open(1)
        val screen = loaded(controller)
        screen.findViewById<View>(R.id.buttonBuyNow).performClick()
        // Buy now both adds the product and opens MyCartActivity, then finishes.
        assertEquals(MyCartActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
        controller.pause()
        // Product 1 is added with quantity 1 and no option chosen.
        assertEquals(listOf(CartProduct(1, 1, 0)), savedCart())
    }

    @Test
    fun inAddToOrderModeBuyNowFillsThatOrdersCart() {
        val controller = open(1, orderId = 1001)
        loaded(controller).findViewById<View>(R.id.buttonBuyNow).performClick()
        // In add-to-order mode, the order id is passed on to the started activity.
        assertEquals(1001L, shadowOf(controller.get()).nextStartedActivity.getLongExtra("order_id", 0))
        controller.pause()
        // The regular saved cart stays empty because the product goes to the order's cart instead.
        assertEquals(emptyList<CartProduct>(), savedCart())
    }

    @Test
    fun quantityNeverGoesBelowTheMinimum() {
        val screen = loaded(open(4))
        // Product 4 opens at its minimum of 3, and decrementing from the minimum has no effect.
        assertEquals("3", screen.quantity())
        screen.findViewById<View>(R.id.buttonDecrement).performClick()
        assertEquals("3", screen.quantity())
        // Clearing the field does not leave it empty: the quantity falls back to the minimum of 3.
        screen.findViewById<EditText>(R.id.quantityInput).setText("")
        assertEquals("3", screen.quantity())
        screen.findViewById<View>(R.id.buttonIncrement).performClick()
        assertEquals("4", screen.quantity())
    }

    @Test
    fun outOfStockHidesAddAndBuyNow() {
        // Product 2 is out of stock, so neither purchase button is shown.
        val screen = loaded(open(2))
        assertFalse(screen.visible(R.id.buttonAddToCart))
        assertFalse(screen.visible(R.id.buttonBuyNow))

        val inStock = loaded(open(3))
        assertTrue(inStock.visible(R.id.buttonAddToCart))
        assertTrue(inStock.visible(R.id.buttonBuyNow))
        // Product 3 has a single spinner, so findViewById finds it directly. Its second value is
        // out of stock, which hides both buttons and shows optionUnavailable.
        inStock.findViewById<Spinner>(R.id.optionGroupSpinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(inStock.visible(R.id.buttonAddToCart))
        assertFalse(inStock.visible(R.id.buttonBuyNow))
        assertTrue(inStock.visible(R.id.optionUnavailable))
    }

    @Test
    fun loadErrorIsShownAndNoContent() {
        // Product 999 is missing from the stub data, so the load fails.
        val screen = open(999).get()
        // The error arrives asynchronously, so the test waits for any toast before checking which
        // one it is.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.LOAD_ERROR), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.visible(R.id.contentView))
        // On error, neither content nor progress remains visible.
        assertFalse(screen.visible(R.id.progressBar))
    }
}
