/*
 * Robolectric tests drive the order details and order tracking screens against the stub API
 * server, which the TestServer rule provides for each test. Each screen is opened by logging in,
 * loading the profile, and launching the activity with an "order_id" extra; tests then wait for
 * content before clicking buttons or dialog buttons. Results are checked on screen and also by
 * reading the stub server's JSON back through serverOrder. That makes cancel, pay and address
 * changes visible to the test once the screen reports them done. Helper extensions read text and
 * visibility by view id and flatten a view tree's texts for snackbar and list-row checks.
 */
package com.valmebex.mobile.market.order

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.cart.MyCartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubApiServer
import testing.TestServer
import testing.logIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class OrderDetailsTest {
    @get:Rule
    val server = TestServer()


    /**
     * Reads the stub server's live data, not a copy made at setup, so it reflects whatever the
     * screen's requests changed. first throws NoSuchElementException when no order has the id.
     */
    private fun serverOrder(id: Long) = StubApiServer.data.getAsJsonArray("orders")
        .map { it.asJsonObject }.first { it["id"].asLong == id }

    /**
     * Returns the activity right after setup, while its load may still be running; callers wait
     * for the state they need.
     */
    private fun <T : Activity> open(type: Class<T>, orderId: Long): T {
        // Logging in comes first because the order requests made from onCreate need a session.
        logIn()
        // the profile call stores the agent's role, as the app does after login
        (RuntimeEnvironment.getApplication() as ValmebexApp).marketBinder.loadProfile().blockingAwait()
        // The order id travels as the "order_id" long extra, which both OrderDetailsActivity and
        // OrderTrackingActivity are opened with here.
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("order_id", orderId)
        // setup() runs create, start and resume, so the screen's first request is already under
        // way when this returns.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens order 1002 of the agent (waiting for payment) and waits until it is shown. */
    private fun details(): OrderDetailsActivity = open(OrderDetailsActivity::class.java, 1002L).apply {
        // The content view becoming visible is the only signal used that the order has finished
        // loading.
        waitUntil { findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
    }

    /**
     * Returns the TextView's current text as a String; findViewById throws a NullPointerException
     * through the platform type if the id is missing from the layout.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Walks the tree depth-first and collects each TextView's text. Buttons and EditTexts are
     * TextViews, so they are read and not descended into, and other leaf views add nothing. For
     * example, a snackbar layout holding a message and an action button yields both strings, in
     * child order.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun detailsShowStatusContactAddressProductsAndTotals() {
        val screen = details()
        // The expected text is built from the same string resource, so the check does not depend
        // on the resource's wording.
        assertEquals(screen.getString(R.string.order_details_status_value, "Waiting for payment"), screen.text(R.id.currentStatus))
        assertTrue(screen.text(R.id.order_details_seller).endsWith("Bobur Aliev"))
        assertTrue(screen.text(R.id.order_details_phone).contains("010"))
        assertTrue(screen.text(R.id.shippingAddress).endsWith("Samarkand, Dagbitskaya 21"))
        assertTrue(screen.text(R.id.commentView).endsWith("Call first"))
        // Order 1002 must produce exactly two product rows in the adapter.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.order_details_products_list).adapter!!.itemCount)
        val total = screen.text(R.id.totalPrice)
        // The actual total is the failure message; excluding "₩0" makes sure a sum was computed
        // and not just a zero formatted with the currency sign.
        assertTrue(total, total.startsWith("₩") && total != "₩0")
        // Both actions are offered for an order that is waiting for payment.
        assertTrue(screen.visible(R.id.buttonCancelOrder) && screen.visible(R.id.buttonPayNow))
        // After a successful load, neither the progress bar nor the refresh button may be visible;
        // the load-error test checks the opposite state.
        assertTrue("progress", !screen.visible(R.id.progressBar))
        assertTrue("refresh", !screen.visible(R.id.buttonRefresh))
    }

    @Test
    fun cancelConfirmedCancelsOnTheServerAndReturnsOk() {
        val screen = details()
        screen.findViewById<View>(R.id.buttonCancelOrder).performClick()
        // Cancelling happens only after the confirmation dialog's positive button, not on the
        // first tap.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Finishing is the sign that the cancel request has returned. RESULT_OK then tells the
        // opening screen that the order changed.
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("CANCELED", serverOrder(1002)["status"].asString)
    }

    @Test
    fun payConfirmedPaysOnTheServerAndReturnsOk() {
        val screen = details()
        screen.findViewById<View>(R.id.buttonPayNow).performClick()
        // Paying, like cancelling, waits for the positive button of the confirmation dialog.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("PAID", serverOrder(1002)["status"].asString)
        // Payment must also debit the first stub user's balance, leaving it below 300000.
        assertTrue(StubApiServer.data.getAsJsonArray("users")[0].asJsonObject["balance"].asLong < 300000)
    }

    @Test
    fun addressIsChangedToAPastOne() {
        val screen = details()
        // Editing swaps the read-only address for the edit container at once, with no request.
        screen.findViewById<View>(R.id.buttonEditAddress).performClick()
        assertTrue(screen.visible(R.id.addressEditContainer))
        screen.findViewById<View>(R.id.order_details_address_continue_button).performClick()
        // The past-address picker appears only after an asynchronous fetch, so the test waits for
        // an AlertDialog to be the latest dialog.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val picker = latestDialog()
        // The item's text is captured before selecting it so it can be compared later; index 1
        // needs at least two past addresses in the stub data.
        val item = picker.listView.adapter.getItem(1).toString()
        // performItemClick(view, position, id) marks position 1 as the single-choice selection
        // before the positive button applies it.
        picker.listView.performItemClick(null, 1, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the dialog's dismissal and the write into the EditText run
        // before the field is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(item, screen.findViewById<EditText>(R.id.order_details_address_edit).text.toString())

        screen.findViewById<View>(R.id.order_details_address_save_button).performClick()
        // Saving is asynchronous, so the test waits until both the server holds the new address
        // and the screen is back in read-only mode.
        waitUntil { serverOrder(1002)["address"].asString == item && screen.visible(R.id.readOnlyAddressContainer) }
        assertTrue(screen.text(R.id.shippingAddress).endsWith(item))
    }

    @Test
    fun reorderedProductGoesToTheCartWithASnackbar() {
        val screen = details()
        val products = screen.findViewById<RecyclerView>(R.id.order_details_products_list)
        // The row at position 0 must already be laid out, or findViewHolderForAdapterPosition
        // returns null and !! throws.
        products.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.orderProductReorder).performClick()
        // The snackbar is not part of the screen's layout by id, so its text is searched for in
        // the whole window's decor view.
        waitUntil { screen.window.decorView.texts().contains(screen.getString(R.string.addedToCart)) }
        // One reordered product makes the cart badge show "1" and become visible.
        assertEquals("1", screen.text(R.id.badge))
        assertTrue(screen.visible(R.id.badge))

        (screen.findViewById<View>(R.id.badge).parent as View).performClick()
        assertEquals(MyCartActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun callOpensTheDialer() {
        val screen = details()
        screen.findViewById<View>(R.id.buttonCall).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:01033334444", dial.dataString)
    }

    @Test
    fun loadErrorShowsRefreshWhichLoadsAgain() {
        // order 1003 is the partner's, so the agent gets an error until it is handed over
        val screen = open(OrderDetailsActivity::class.java, 1003L)
        // A failed load shows the refresh button and hides both the content and the progress bar.
        waitUntil { screen.visible(R.id.buttonRefresh) }
        assertTrue(!screen.visible(R.id.contentView) && !screen.visible(R.id.progressBar))

        // JsonObject.add replaces the existing userId, so order 1003 now belongs to the same user
        // as order 1002 and the retry can succeed.
        serverOrder(1003).add("userId", serverOrder(1002)["userId"])
        screen.findViewById<View>(R.id.buttonRefresh).performClick()
        // Tapping refresh must issue a new request and show the content once it returns.
        waitUntil { screen.visible(R.id.contentView) }
        assertTrue(!screen.visible(R.id.buttonRefresh))
        // The address shown must be order 1003's, which proves the refreshed data was used.
        assertTrue(screen.text(R.id.shippingAddress).endsWith("Bukhara, Navoi 14"))
    }

    @Test
    fun trackingShowsCourierNumberStatusAndEvents() {
        // The tracking screen reuses the products list id for its rows.
        val screen = open(OrderTrackingActivity::class.java, 1001L)
        val list = screen.findViewById<RecyclerView>(R.id.order_details_products_list)
        val events = serverOrder(1001)["delivery"].asJsonObject["trackingDetails"].asJsonArray
        // The list holds one header row plus one row per tracking event, so it is complete at
        // events.size() + 1.
        waitUntil { list.adapter!!.itemCount == events.size() + 1 }
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView.texts()
        // The header's texts are the failure message; both the courier and the tracking number
        // must end one of its text views.
        assertTrue(header.toString(), header.any { it.endsWith("Fast Courier") } && header.any { it.endsWith("TRK-1001") })
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView.texts()
        // Row 1 is the first event, in the order the server lists them.
        assertTrue(first.contains(events[0].asJsonObject["status"].asString))
    }
}
