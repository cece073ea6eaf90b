/*
 * Tests the checkout form against the stub server, logged in as a partner whose profile and
 * one-line cart are written to preferences before each test. Fields are filled through the views.
 * order clicks the order button and drains the main looper. Results are read from error views,
 * from the confirm dialog fragment and from the latest platform dialog. openFromCart reaches
 * checkout through the cart's submit button so that the amount extra is set. The tests cover field
 * checks, address history, successful and failing orders, and closing of the photo streams.
 */
package com.valmebex.mobile.market.checkout

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.valmebex.b2b.R
import com.valmebex.mobile.ValmebexApp
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.cart.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = RuntimeEnvironment.getApplication() as ValmebexApp

    @Before
    fun logInCustomer() {
        logIn("partner", "partner123")
        app.preferencesUtil.apply {
            role = "ROLE_PARTNER"
            fullName = "Dilnoza Yusupova"
            phoneNumber = "01087654321"
            shippingAddress = "Bukhara, Navoi 14"
            // Product 1 at quantity 2; opened from the cart, this line prices to 87,000.
            cart = "{\"products\":[{\"productId\":1,\"quantity\":2,\"variantId\":0}]}"
        }
    }

    private fun open(intent: Intent = Intent(app, CheckoutActivity::class.java)) =
            Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup().get()

    private fun CheckoutActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun CheckoutActivity.fill(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }

    private fun CheckoutActivity.order() {
        findViewById<View>(R.id.buttonOrder).performClick()
        // Runs any main-thread work the click queued before the test reads the form.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * An error view counts only while visible; a hidden one reads as null, which is how a
     * corrected field is checked.
     */
    private fun CheckoutActivity.error(id: Int) = findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * The confirm step is a DialogFragment found by tag, and it stays null until an order click
     * passes every check.
     */
    private fun CheckoutActivity.confirmDialog() = supportFragmentManager.findFragmentByTag("CONFIRM_ORDER_DIALOG") as DialogFragment?

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** From the cart's checkout button, as the cart hands the total on. */
    private fun openFromCart(): CheckoutActivity {
        val cart = Robolectric.buildActivity(MyCartActivity::class.java, Intent(app, MyCartActivity::class.java)).setup().get()
        val list = cart.findViewById<RecyclerView>(R.id.cartProductsRecyclerView)
        // Three rows: product, shipping fee and summary, with the submit button in the summary at
        // position 2.
        waitFor { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.submitButton).performClick()
        val checkout = shadowOf(cart).nextStartedActivity
        // The cart hands its total to checkout as an int extra.
        assertEquals(87_000, checkout.getIntExtra("extra_amount", 0))
        return open(checkout)
    }

    @Test
    fun formChecksNamePhoneAndAddress() {
        val screen = open()
        // Only the digits of the prefilled phone are compared, since the field may show it with
        // formatting.
        assertEquals("01087654321", screen.text(R.id.phone_field).filter(Char::isDigit))
        assertEquals("Bukhara, Navoi 14", screen.text(R.id.address_field))

        // A name of only a space counts as missing.
        screen.fill(R.id.name_field, " ")
        screen.order()
        assertEquals(app.getString(R.string.checkout_name_required), screen.error(R.id.nameInputErrorView))

        screen.fill(R.id.name_field, "Ali Valiev")
        // Ten digits are refused, and the name error is gone once the name is filled.
        screen.fill(R.id.phone_field, "010-1234-567")
        screen.order()
        assertEquals(null, screen.error(R.id.nameInputErrorView))
        assertEquals(app.getString(R.string.checkout_phone_invalid), screen.error(R.id.phoneInputErrorView))

        // Eleven digits with a different leading group are still refused, so the check is more
        // than a length test.
        screen.fill(R.id.phone_field, "01112345678")
        screen.order()
        assertEquals(app.getString(R.string.checkout_phone_invalid), screen.error(R.id.phoneInputErrorView))

        screen.fill(R.id.phone_field, "01012345678")
        screen.fill(R.id.address_field, "")
        screen.order()
        assertEquals(app.getString(R.string.checkout_address_required), screen.error(R.id.addressInputErrorView))

        screen.fill(R.id.address_field, "Tashkent, Yunusobod 3")
        screen.order()
        assertEquals(null, screen.error(R.id.addressInputErrorView))
        // With every field valid, ordering shows the confirm dialog instead of an error.
        assertNotNull(screen.confirmDialog())
    }

    @Test
    fun addressIsPickedFromHistory() {
        val screen = open()
        screen.fill(R.id.phone_field, "01087654321")
        screen.findViewById<View>(R.id.buttonPickFromHistory).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = latestDialog()
        // Picking the first history entry and confirming puts that stored address into the field.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Bukhara, Navoi 14", screen.text(R.id.address_field))
    }

    @Test
    fun confirmPlacesTheOrderClearsTheCartAndStoresTheBalance() {
        val screen = openFromCart()
        screen.fill(R.id.address_field, "Bukhara, Mustaqillik 2")
        screen.order()
        val confirm = screen.confirmDialog()!!
        val details = confirm.dialog!!.findViewById<TextView>(R.id.order_details_text).text.toString()
        // The confirm text must carry the cart total and the typed address; details is passed as
        // the failure message.
        assertTrue(details, details.contains("₩87,000") && details.contains("Bukhara, Mustaqillik 2"))

        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for a different dialog, because the confirm dialog stays the latest until the
        // result dialog appears.
        waitFor { latestDialog().isShowing && latestDialog() !== confirm.dialog }

        assertEquals(app.getString(R.string.success_place_order), latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("{\"products\":[]}", app.preferencesUtil.cart)
        // The balance from the server's answer is stored, and here it is negative.
        assertEquals(-15_000, app.preferencesUtil.balance)
        val order = StubApiServer.data["orders"].asJsonArray.last().asJsonObject
        assertEquals("Bukhara, Mustaqillik 2", order["address"].asString)
        assertEquals("01087654321", order["phone"].asString)
        // A partner's order waits for payment, while an agent's offline-market order is stored as
        // PAID.
        assertEquals("WAITING_FOR_PAYMENT", order["status"].asString)
    }

    @Test
    fun failedOrderShowsTheFailureAndKeepsTheCart() {
        val screen = openFromCart()
        // Removing product 1 from the stub makes the server fail the order.
        StubApiServer.data["products"].asJsonArray.remove(0)
        screen.order()
        val confirm = screen.confirmDialog()!!
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { latestDialog().isShowing && latestDialog() !== confirm.dialog }

        assertEquals(app.getString(R.string.fail_place_order), latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The cart still holds product 1, and no order was added to the stub's three.
        assertTrue(app.preferencesUtil.cart.contains("\"productId\":1"))
        assertEquals(3, StubApiServer.data["orders"].asJsonArray.size())
    }

    @Test
    fun pickedAddressPhotoIsShownAndItsStreamsClosed() {
        val screen = open()
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val closed = mutableListOf<Boolean>()
        val photo = Uri.parse("content://media/photo/1")
        // Each open of the photo gets a fresh stream whose close is recorded at its own index.
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) {
            val index = closed.size
            closed.add(false)
            object : ByteArrayInputStream(png) { override fun close() { closed[index] = true } }
        }
        screen.findViewById<View>(R.id.buttonPickAddressImage).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        waitFor { screen.findViewById<View>(R.id.addressImagePreview).visibility == View.VISIBLE }
        // The photo is opened twice, and both streams must have been closed.
        assertEquals(listOf(true, true), closed)
    }
}
