/*
 * Exercises the cart screen end to end against the stub server. Each test logs in as an agent,
 * writes a cart into preferences as JSON, opens the activity and waits until the server-priced
 * rows render. Rows are reached through row, which scrolls and then waits, because off-screen
 * positions have no holder. The adapter's last row is the summary with the totals and the submit
 * controls. The tests cover pricing, clamping, swipe removal, clearing, paying from the balance,
 * stock blocking, barcode scanning and editing an existing order. waitFor and alertMessage are
 * top-level so that other test files can use them.
 */
package com.valmebex.mobile.market.cart

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.checkout.CartAdapter
import app.market.adapter.SwipeCallback
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.order.OrderDetailsActivity
import com.valmebex.mobile.market.product.ProductInfoActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import server.StubApiServer
import testing.TestServer
import testing.logIn
import java.time.Duration

/** Runs the main looper (and the app's io threads' answers) until [done] holds. */
fun waitFor(done: () -> Boolean) {
    // Fifteen seconds of wall time are allowed, because answers arrive from other threads and only
    // real time lets them finish.
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Sleeping gives those threads time to post their results. Idling then runs what they
        // posted and moves the paused clock by 20 ms, so delayed tasks fire as well.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** The latest platform alert's message, once one is showing. */
fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
    ?.let { shadowOf(it).message?.toString() }

@RunWith(RobolectricTestRunner::class)
class MyCartActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = RuntimeEnvironment.getApplication() as ValmebexApp
    /**
     * Read from the stub data on every access, so a test can change the first user's fields, such
     * as the balance, before the screen loads them.
     */
    private val agent get() = StubApiServer.data["users"].asJsonArray[0].asJsonObject

    @Before
    fun logInAgent() {
        logIn()
        app.preferencesUtil.role = "ROLE_AGENT"
    }

    private fun cart(vararg lines: Pair<Int, Int>) {
        // Writes one JSON line per pair, each with variant 0: cart(1 to 2) stores
        // {"products":[{"productId":1,"quantity":2,"variantId":0}]}.
        app.preferencesUtil.cart = lines.joinToString(",", "{\"products\":[", "]}") { (id, quantity) ->
            "{\"productId\":$id,\"quantity\":$quantity,\"variantId\":0}"
        }
    }

    private fun open(intent: Intent = Intent(app, MyCartActivity::class.java)) =
            Robolectric.buildActivity(MyCartActivity::class.java, intent).setup()

    private val Activity.list get() = findViewById<RecyclerView>(R.id.cartProductsRecyclerView)
    private val Activity.adapter get() = list.adapter as CartAdapter

    private fun Activity.row(position: Int): View {
        // Scrolling first makes the list create a holder even for a position that starts off
        // screen.
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The last adapter row is the summary that holds the totals and the submit controls.
     */
    private fun Activity.summary(id: Int) = row(adapter.itemCount - 1).findViewById<TextView>(id).text.toString()

    /**
     * Waiting on the rendered total covers both the first load and any repricing after an edit.
     */
    private fun Activity.waitForTotal(total: String) = waitFor { adapter.itemCount > 0 && summary(R.id.totalPrice) == total }

    private fun storedCart() = app.preferencesUtil.cart

    @Test
    fun cartIsPricedByTheServerInRowsPerSellerWithTotals() {
        cart(1 to 2, 4 to 3)
        val screen = open().get()
        screen.waitForTotal("₩111,500")

        // Each seller gets product rows (0) followed by a shipping-fee row (1), and one summary
        // row (2) ends the list; here there are two sellers with one product each.
        assertEquals(listOf(0, 1, 0, 1, 2), (0 until screen.adapter.itemCount).map(screen.adapter::getItemViewType))
        assertEquals("Basmati rice", screen.row(0).findViewById<TextView>(R.id.productName).text.toString())
        assertEquals(app.getString(R.string.cart_seller_shipping_fee, "₩3,000"), (screen.row(1) as TextView).text.toString())
        // 103,500 for products plus 8,000 for shipping gives the 111,500 total.
        assertEquals("₩103,500", screen.summary(R.id.totalProductsPrice))
        assertEquals("₩8,000", screen.summary(R.id.totalShippingFee))

        // Tapping a product opens its info page read-only, with the product id in the intent.
        screen.row(0).performClick()
        val productInfo = shadowOf(screen).nextStartedActivity
        assertEquals(ProductInfoActivity::class.java.name, productInfo.component!!.className)
        assertEquals(1L, productInfo.getLongExtra("product_id", 0))
        assertTrue(productInfo.getBooleanExtra("read_only", false))
    }

    @Test
    fun quantityIsClampedToStockAndMinimumThenRepriced() {
        cart(1 to 2, 4 to 3)
        val screen = open().get()
        screen.waitForTotal("₩111,500")

        val rice = screen.row(0).findViewById<TextView>(R.id.quantityInput)
        // A typed quantity above the limit is clamped at once, here from 99 to 50.
        rice.text = "99"
        assertEquals("50", rice.text.toString())
        val soap = screen.row(2)
        // Decreasing from 3 leaves 3, the lowest quantity allowed for this product.
        soap.findViewById<Button>(R.id.decreaseButton).performClick()
        assertEquals("3", soap.findViewById<TextView>(R.id.quantityInput).text.toString())

        // The new total reflects 50 rice and 3 soap, priced again by the server.
        screen.waitForTotal("₩2,127,500")
    }

    @Test
    fun variantLineIsPricedAndClampedByItsVariant() {
        // A line with a real variant id, so its price and limit come from variant 202.
        app.preferencesUtil.cart = "{\"products\":[{\"productId\":5,\"quantity\":1,\"variantId\":202}]}"
        val screen = open().get()
        screen.waitForTotal("₩37,000")

        assertEquals("₩32,000", screen.row(0).findViewById<TextView>(R.id.productPrice).text.toString())
        screen.row(0).performClick()
        // The variant's price is passed to the info page as an int extra.
        assertEquals(32_000, shadowOf(screen).nextStartedActivity.getIntExtra("fixed_price", 0))
        val towels = screen.row(0).findViewById<TextView>(R.id.quantityInput)
        towels.text = "12"
        // 12 is clamped to 4, and the total becomes 4 × 32,000 + 5,000 = 133,000, matching 1 ×
        // 32,000 + 5,000 = 37,000 before the edit.
        assertEquals("4", towels.text.toString())
        screen.waitForTotal("₩133,000")
    }

    @Test
    fun swipeRemovesTheProductAndASwipeWithNoPositionRemovesNothing() {
        cart(1 to 2, 4 to 3)
        val screen = open().get()
        screen.waitForTotal("₩111,500")

        // NO_POSITION must be ignored, so all five rows remain.
        screen.adapter.onSwiped(RecyclerView.NO_POSITION)
        assertEquals(5, screen.adapter.itemCount)

        val soap = screen.list.findContainingViewHolder(screen.row(2))!!
        // The swipe goes through SwipeCallback as ItemTouchHelper would deliver it, toward START.
        SwipeCallback(screen.adapter).onSwiped(soap, ItemTouchHelper.START)
        screen.waitForTotal("₩87,000")
        // The soap's seller had only that product, so both its product row and its fee row go, and
        // 5 rows become 3.
        assertEquals(3, screen.adapter.itemCount)
    }

    @Test
    fun clearEmptiesTheCartAndShowsTheEmptyView() {
        cart(1 to 2)
        val controller = open()
        val screen = controller.get()
        screen.waitForTotal("₩87,000")

        // The clear action is reached through the add_to_cart menu id.
        shadowOf(screen).clickMenuItem(R.id.add_to_cart)
        // Pausing runs the screen's pause handling before the view state and preferences are read.
        controller.pause()

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyCartText).visibility)
        assertEquals(View.GONE, screen.list.visibility)
        assertEquals("{\"products\":[]}", storedCart())
    }

    private fun payFromBalance(screen: MyCartActivity) {
        // Ticking the offline-market box before submitting makes the order get paid from the
        // balance.
        screen.row(screen.adapter.itemCount - 1).findViewById<View>(R.id.offlineMarketCheckbox).performClick()
        screen.row(screen.adapter.itemCount - 1).findViewById<View>(R.id.submitButton).performClick()
    }

    @Test
    fun offlineMarketOrderIsPaidFromTheBalance() {
        cart(1 to 2)
        val screen = open().get()
        screen.waitForTotal("₩87,000")

        payFromBalance(screen)
        waitFor { alertMessage() == app.getString(R.string.message_order_received) }

        // 213,000 is the agent's starting balance minus the 87,000 total.
        assertEquals(213_000, app.preferencesUtil.balance)
        assertEquals("{\"products\":[]}", storedCart())
        val order = StubApiServer.data["orders"].asJsonArray.last().asJsonObject
        assertEquals("PAID", order["status"].asString)
    }

    @Test
    fun offlineMarketOrderOverTheBalanceIsRefused() {
        // Setting the agent's balance to 1000 before opening makes the 87,000 order too expensive.
        agent.addProperty("balance", 1000)
        cart(1 to 2)
        val screen = open().get()
        screen.waitForTotal("₩87,000")

        payFromBalance(screen)
        waitFor { alertMessage() == app.getString(R.string.message_insufficient_balance) }

        assertEquals(1000, app.preferencesUtil.balance)
        // No order is created, so the stub keeps its three orders, and the cart keeps its rows.
        assertEquals(3, StubApiServer.data["orders"].asJsonArray.size())
        assertEquals(3, screen.adapter.itemCount)
    }

    @Test
    fun outOfStockProductBlocksTheOrder() {
        cart(2 to 2)
        val screen = open().get()
        waitFor { screen.adapter.itemCount > 0 }

        // Product 2 is out of stock in the stub data, so its row shows the overlay.
        assertEquals(View.VISIBLE, screen.row(0).findViewById<View>(R.id.outOfStockOverlay).visibility)
        screen.row(screen.adapter.itemCount - 1).findViewById<View>(R.id.submitButton).performClick()

        assertEquals(app.getString(R.string.message_out_of_stock), alertMessage())
        // Submitting only raises the alert; no activity is started.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun scannedProductIsAddedThenCountedUpAndAnUnknownCodeIsNamed() {
        cart(1 to 2)
        val screen = open().get()
        screen.waitForTotal("₩87,000")
        fun scan(code: String) {
            screen.findViewById<View>(R.id.scanBarcodeBtn).performClick()
            val scanner = shadowOf(screen).nextStartedActivityForResult.intent
            // Feeds the scanner's result back as if the scanner activity had returned the barcode
            // extra.
            shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("barcode", code))
        }

        scan("8801234567895")
        // The first scan adds the product and the second raises its quantity, so the total steps
        // from 87,000 to 181,000 to 270,000.
        screen.waitForTotal("₩181,000")
        scan("8801234567895")
        screen.waitForTotal("₩270,000")
        scan("4000000000000")
        // An unknown code opens a tagged dialog fragment instead of adding a line.
        waitFor { screen.supportFragmentManager.findFragmentByTag("PRODUCT_NOT_FOUND_DIALOG") != null }
    }

    @Test
    fun editingAnOrderSavesItsProductsAndBackWithChangesAsks() {
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java,
                Intent(app, OrderDetailsActivity::class.java).putExtra("order_id", 1002L)).setup().get()
        val products = details.findViewById<RecyclerView>(R.id.order_details_products_list)
        waitFor { (products.adapter?.itemCount ?: 0) > 0 }
        details.findViewById<View>(R.id.buttonEditProducts).performClick()
        // The intent started by the edit button is reused, so the cart opens on order 1002.
        val screen = open(shadowOf(details).nextStartedActivity).get()
        screen.waitForTotal("₩43,500")

        screen.row(2).findViewById<TextView>(R.id.quantityInput).text = "5"
        // With changes made, back does not finish the screen; it asks first, and confirming saves
        // the order.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        assertEquals(app.getString(R.string.cart_seller_conflict_message), alertMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val order = StubApiServer.data["orders"].asJsonArray.map { it.asJsonObject }.first { it["id"].asLong == 1002L }
        // The stub's copy of order 1002 now holds quantity 5 for product 4.
        assertEquals(5, order["products"].asJsonArray.map { it.asJsonObject }.first { it["productId"].asLong == 4L }["quantity"].asInt)
    }
}
