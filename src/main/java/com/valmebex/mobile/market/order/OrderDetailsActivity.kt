/*
 * Shows one order's details as an MVP view: onCreate wires the layout and click handlers, then
 * asks the presenter to load the order whose id comes from the "order_id" extra. The presenter
 * fills the screen back through the OrderDetailsView callbacks, which toggle views and set text.
 * User actions such as reorder, address edits and product edits are forwarded to the presenter,
 * while cancel and pay first pass through a confirmation dialog. The address block switches
 * between a read-only container and an editor, and an address picked from the history dialog is
 * copied into the editor before Save sends it. A successful return from the cart screen sets this
 * screen's result to OK and reloads the order.
 */
package com.valmebex.mobile.market.order

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cart.hide
import app.cart.setHtmlText
import app.cart.setPriceText
import app.cart.show
import app.navigation.startActivity
import app.cart.startActivityForResult
import app.market.ui.BaseMvpActivity

import app.cart.setVisibleIf as setVisible

import com.valmebex.b2b.R
import com.valmebex.mobile.market.cart.MyCartActivity
import com.valmebex.mobile.market.model.Product
import com.google.android.material.snackbar.Snackbar

import dagger.Lazy

import javax.inject.Inject

import app.order.OrderPresenter as OrderDetailsPresenter
import app.order.OrderView as OrderDetailsView
import presentation.ProductAdapter

// Request code for the cart screen opened from an order
private const val REQUEST_CART = 205

class OrderDetailsActivity : BaseMvpActivity<OrderDetailsView, OrderDetailsPresenter>(),
    OrderDetailsView {

    /**
     * Filled by the injectOrderDetails call in setupViews and read through get() in
     * createPresenter, so injection has to happen before the presenter is created or the lateinit
     * access throws.
     */
    @Inject
    lateinit var presenterProvider: Lazy<OrderDetailsPresenter>

    /**
     * One adapter serves the whole activity: onCreate attaches it to the list and sets its reorder
     * callback, and showProducts replaces its data.
     */
    private val productAdapter = ProductAdapter()
    /**
     * Stays null until the options menu is inflated, so showCartCount before that does nothing.
     */
    private var cartBadgeView: TextView? = null

    override fun setupViews() {
        marketInjector.marketPresenterComponent.injectOrderDetails(this)
    }

    override fun getView(): OrderDetailsView = this

    override fun createPresenter(): OrderDetailsPresenter = presenterProvider.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        setSupportActionBar(findViewById(R.id.toolbar))
        enableHomeUp()
        supportActionBar?.setDisplayShowTitleEnabled(true)
        setTitle(R.string.order_details_title)

        // setHasFixedSize tells RecyclerView that content changes do not change the list's own
        // size, so it can skip a full relayout on updates.
        findViewById<RecyclerView>(R.id.order_details_products_list).apply {
            layoutManager = LinearLayoutManager(this@OrderDetailsActivity)
            setHasFixedSize(true)
            adapter = productAdapter
        }
        // Each reorder tap passes the item reported by the adapter to the presenter.
        productAdapter.setOnReorderClick { presenter.addProductToCart(it) }

        // Bound references keep each handler as a private method below; none of them use the
        // clicked View.
        findViewById<Button>(R.id.buttonCancelOrder).setOnClickListener(::onCancelClick)
        findViewById<Button>(R.id.buttonPayNow).setOnClickListener(::onPayNowClick)
        findViewById<View>(R.id.buttonRefresh).setOnClickListener(::onRefreshClick)
        findViewById<ImageView>(R.id.buttonEditAddress).setOnClickListener(::onEditAddressClick)
        findViewById<Button>(R.id.order_details_address_continue_button).setOnClickListener(::onContinueClick)
        findViewById<Button>(R.id.order_details_address_save_button).setOnClickListener(::onSaveAddressClick)
        findViewById<Button>(R.id.order_details_address_cancel_button).setOnClickListener(::onAddressEditCancelClick)
        findViewById<Button>(R.id.buttonEditProducts).setOnClickListener(::onEditProductsClick)

        // A missing "order_id" extra reads as 0, and that value is still passed to the presenter.
        presenter.loadOrderById(intent.getLongExtra("order_id", 0L))
    }

    /**
     * The cart item uses a custom action view, so its own click listener handles taps, and the
     * badge inside it is kept for showCartCount.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_order_details, menu)
        val action = menu.findItem(R.id.menu_order_details_cart)
        val view = action.actionView
        cartBadgeView = view.findViewById(R.id.badge)
        view.setOnClickListener(::onCartClick)
        return true
    }

    /**
     * Only a successful return from the cart screen started by openCart is handled here.
     * The OK result is passed on to this screen's caller before reloading, so the caller also sees
     * the order change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CART && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            presenter.reload()
            return
        }
        // Any other request code or result goes to the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showOrderLoaded() = findViewById<NestedScrollView>(R.id.contentView).show()

    override fun showLoading() = findViewById<ProgressBar>(R.id.progressBar).show()

    override fun hideLoading() = findViewById<ProgressBar>(R.id.progressBar).hide()

    override fun showError() = showToast(R.string.order_details_error)

    override fun showNetworkError() = showGenericError()

    override fun hideAddressEdit() = findViewById<ImageView>(R.id.buttonEditAddress).hide()

    override fun showAddressEdit() = findViewById<ImageView>(R.id.buttonEditAddress).show()

    /**
     * Sets RESULT_OK before finishing, the same result this screen sends after a successful cart
     * edit.
     */
    override fun close() {
        setResult(RESULT_OK)
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun showName(name: String?) {
        // A null name leaves only the label followed by a space.
        findViewById<TextView>(R.id.order_details_seller).text =
            getString(R.string.order_details_seller) + " " + (name ?: "")
    }

    @SuppressLint("SetTextI18n")
    override fun showPhone(phone: String?) {
        // formatNumber uses Korea as the default region and returns null when it cannot format the
        // input, in which case the raw text is shown; a null phone becomes an empty string first.
        findViewById<TextView>(R.id.order_details_phone).text =
            getString(R.string.order_details_phone) + " " +
            (PhoneNumberUtils.formatNumber(phone.orEmpty(), "KR") ?: phone.orEmpty())
    }

    /**
     * The status is inserted into the order_details_status_value format string before it is passed
     * to setHtmlText.
     */
    override fun showLocalizedStatus(localizedStatus: String) {
        findViewById<TextView>(R.id.currentStatus)
            .setHtmlText(getString(R.string.order_details_status_value, localizedStatus))
    }

    /**
     * The view is made visible even for a null status, which then shows as empty text.
     */
    override fun showLocalizedShippingStatus(localizedStatus: String?) {
        findViewById<TextView>(R.id.shippingStatusView).show()
        findViewById<TextView>(R.id.shippingStatusView).text = localizedStatus
    }

    /**
     * imageUrl is never read here. The read-only view is hidden when the address is null or
     * empty, but the editor is still filled with the same value.
     */
    override fun showShippingAddress(address: String?, imageUrl: String?) {
        findViewById<TextView>(R.id.shippingAddress).apply {
            setVisible(!address.isNullOrEmpty())
            setHtmlText(getString(R.string.order_details_address_value, address))
        }
        // The editor is filled here so that editing starts from the current address.
        findViewById<EditText>(R.id.order_details_address_edit).setText(address)
    }

    override fun showComment(comment: String?) {
        // Hidden for a null or empty comment, but the text is still formatted into the template
        // either way.
        findViewById<TextView>(R.id.commentView).apply {
            setVisible(!comment.isNullOrEmpty())
            setHtmlText(getString(R.string.order_details_comment_value, comment))
        }
    }

    /**
     * Blank text, not only empty text, hides the message. This differs from showShippingAddress
     * and showComment.
     */
    override fun showMessage(message: String?) {
        if (message.isNullOrBlank()) {
            findViewById<TextView>(R.id.sellerMessage).hide()
        } else {
            findViewById<TextView>(R.id.sellerMessage).apply {
                setHtmlText(getString(R.string.order_details_message_value, message))
                show()
            }
        }
    }

    override fun showProducts(products: List<Product>) = productAdapter.setProducts(products)

    /**
     * The three amounts are shown as given; no sum is computed here, so totalPrice is not checked
     * against the other two.
     */
    override fun showPriceBreakdown(productsPrice: Int, shippingFee: Int, totalPrice: Int) {
        findViewById<TextView>(R.id.totalProductsPrice).setPriceText(productsPrice)
        findViewById<TextView>(R.id.totalShippingPrice).setPriceText(shippingFee)
        findViewById<TextView>(R.id.totalPrice).setPriceText(totalPrice)
    }

    /**
     * Cancel and Pay are shown together and hidden together in hideOrderActions.
     */
    override fun showOrderActions() {
        findViewById<Button>(R.id.buttonCancelOrder).show()
        findViewById<Button>(R.id.buttonPayNow).show()
    }

    override fun hideOrderActions() {
        findViewById<Button>(R.id.buttonCancelOrder).hide()
        findViewById<Button>(R.id.buttonPayNow).hide()
    }

    /**
     * Each call replaces the click listener, so the dialer gets the phone number from the latest
     * call.
     */
    override fun showPhoneLink(phone: String) {
        findViewById<ImageView>(R.id.buttonCall).show()
        findViewById<ImageView>(R.id.buttonCall)
            .setOnClickListener { onCallClick(phone, it) }
    }

    /**
     * Each call replaces the listener, so tracking opens for the most recent orderId.
     */
    override fun showTrackOrder(orderId: Long) {
        findViewById<Button>(R.id.buttonTrackOrder).show()
        findViewById<Button>(R.id.buttonTrackOrder)
            .setOnClickListener { onTrackOrderClick(orderId, it) }
    }

    /**
     * Swaps the bottom spacer for the action container that holds the order actions.
     */
    override fun showCancelable() {
        findViewById<FrameLayout>(R.id.actionContainer).show()
        findViewById<Space>(R.id.bottomSpacer).hide()
    }

    override fun showActionProgress() = findViewById<ProgressBar>(R.id.actionProgressBar).show()

    override fun hideActionProgress() = findViewById<ProgressBar>(R.id.actionProgressBar).hide()

    /**
     * Started under REQUEST_CART, so a successful return is handled by onActivityResult.
     */
    override fun openCart(orderId: Long) {
        startActivityForResult(MyCartActivity::class, REQUEST_CART) {
            it.putExtra("order_id", orderId)
        }
    }

    override fun showCartMessage(messageRes: Int) {
        Snackbar.make(findViewById<ConstraintLayout>(R.id.order_details_root), messageRes, Snackbar.LENGTH_SHORT)
            .show()
    }

    /**
     * For example, a count of 3 shows "3" and makes the badge visible, while 0 or a negative count
     * hides it.
     */
    override fun showCartCount(count: Int) {
        cartBadgeView?.text = count.toString()
        cartBadgeView?.setVisible(count > 0)
    }

    /**
     * Not part of the view interface; the edit-address icon calls it to swap the read-only address
     * for the editor.
     */
    fun showAddressEditor() {
        findViewById<ConstraintLayout>(R.id.readOnlyAddressContainer).hide()
        findViewById<ConstraintLayout>(R.id.addressEditContainer).show()
    }

    /**
     * Reverses showAddressEditor; the editor's cancel button also calls it, leaving the typed text
     * unsaved.
     */
    override fun showAddressChanged() {
        findViewById<ConstraintLayout>(R.id.readOnlyAddressContainer).show()
        findViewById<ConstraintLayout>(R.id.addressEditContainer).hide()
    }

    override fun setEditProductsVisible(visible: Boolean) {
        findViewById<Button>(R.id.buttonEditProducts).setVisible(visible)
    }

    override fun showAddresses(addressHistory: List<String>) {
        // Stays -1 until the user picks an item
        var selected = -1
        // No item starts checked. Apply copies the chosen entry into the address editor and moves
        // the cursor to its end, and it does nothing if no entry was chosen. Nothing goes to the
        // presenter here, because saving still goes through the Save button.
        AlertDialog.Builder(this)
            .setTitle(R.string.order_details_dialog_select_address)
            .setSingleChoiceItems(addressHistory.toTypedArray(), -1) { _, which -> selected = which }
            .setPositiveButton(R.string.order_details_dialog_apply) { _, _ ->
                if (selected > -1) {
                    findViewById<EditText>(R.id.order_details_address_edit).apply {
                        setText(addressHistory[selected])
                        setSelection(text.length)
                    }
                }
            }
            .setNegativeButton(R.string.order_details_dialog_cancel, null)
            .show()
    }

    /**
     * Continue and Save are disabled during an address request, so neither can be submitted twice.
     * hideAddressProgress turns them back on.
     */
    override fun showAddressProgress() {
        findViewById<Button>(R.id.order_details_address_continue_button).isEnabled = false
        findViewById<Button>(R.id.order_details_address_save_button).isEnabled = false
        findViewById<ProgressBar>(R.id.addressProgressBar).show()
    }

    override fun hideAddressProgress() {
        findViewById<ProgressBar>(R.id.addressProgressBar).hide()
        findViewById<Button>(R.id.order_details_address_continue_button).isEnabled = true
        findViewById<Button>(R.id.order_details_address_save_button).isEnabled = true
    }

    /**
     * The refresh button serves as the load-error indicator, and resetOrderView hides it again.
     */
    override fun showLoadError() = findViewById<View>(R.id.buttonRefresh).show()

    override fun resetOrderView() = findViewById<View>(R.id.buttonRefresh).hide()

    private fun onCancelClick(view: View) = showCancelConfirmation()

    private fun onPayNowClick(view: View) = showPayConfirmation()

    /**
     * Refresh calls loadOrder with no id, unlike onCreate, which calls loadOrderById.
     */
    private fun onRefreshClick(view: View) = presenter.loadOrder()

    private fun onEditAddressClick(view: View) = showAddressEditor()

    /**
     * Continue does not save anything; it asks the presenter to load the address history.
     */
    private fun onContinueClick(view: View) = presenter.loadAddressHistory()

    /**
     * The editor text is sent as typed, with no trimming or empty check on this side.
     */
    private fun onSaveAddressClick(view: View) =
        presenter.changeAddress(findViewById<EditText>(R.id.order_details_address_edit).text.toString())

    private fun onAddressEditCancelClick(view: View) = showAddressChanged()

    /**
     * Editing products goes through the presenter instead of opening the cart directly as the cart
     * menu item does.
     */
    private fun onEditProductsClick(view: View) = presenter.updateCart()

    /**
     * Opened without a request code, so coming back from here does not trigger the reload in
     * onActivityResult.
     */
    private fun onCartClick(view: View) = startActivity(MyCartActivity::class)

    /**
     * ACTION_DIAL fills in the dialer without placing the call, so no call permission is needed;
     * if no app can handle it, the tap is ignored.
     */
    private fun onCallClick(phone: String, view: View) {
        try {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (exception: ActivityNotFoundException) {
            // Do nothing
        }
    }

    /**
     * The order is cancelled only after the user taps OK; the negative button just closes the
     * dialog.
     */
    private fun showCancelConfirmation() = AlertDialog.Builder(this)
        .setMessage(R.string.cancel_order)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok) { _, _ -> cancelOrder() }
        .show()

    private fun cancelOrder() = presenter.cancelOrder()

    /**
     * Payment starts only after the user taps OK in this dialog.
     */
    private fun showPayConfirmation() = AlertDialog.Builder(this)
        .setMessage(R.string.pay_order)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok) { _, _ -> payOrder() }
        .show()

    private fun payOrder() = presenter.payNow()

    /**
     * The id goes under the same "order_id" key that OrderTrackingActivity reads in its onCreate.
     */
    private fun onTrackOrderClick(orderId: Long, view: View) = startActivity(OrderTrackingActivity::class) {
        it.putExtra("order_id", orderId)
    }
}
