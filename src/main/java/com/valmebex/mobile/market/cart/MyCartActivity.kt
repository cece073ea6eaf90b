/*
 * Shows the cart of a market order and passes what the user does to a CartCheckoutPresenter, which
 * answers through the CheckoutView methods here by showing the list, errors or dialogs. onCreate
 * builds the CartAdapter, whose listener sends product clicks, removals, quantity, comment and
 * offline-market changes to the presenter. It then reads order_id from the intent and asks the
 * presenter to select that order. hasCartItems and orderId decide which menu item is visible, and
 * each view method that changes hasCartItems calls invalidateOptionsMenu so the menu is rebuilt.
 * Results from checkout (206), the market screen (208) and the barcode scanner turn back into
 * presenter calls.
 */
package com.valmebex.mobile.market.cart

import app.market.adapter.SwipeCallback
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.checkout.CartAdapter
import app.checkout.CartCheckoutPresenter
import app.checkout.CheckoutView
import com.valmebex.b2b.R
import com.valmebex.mobile.market.activity.MarketActivity
import com.valmebex.mobile.market.checkout.CheckoutActivity
import com.valmebex.mobile.market.model.PriceInfo
import com.valmebex.mobile.market.model.Product
import com.valmebex.mobile.market.model.Seller
import com.valmebex.mobile.market.product.ProductInfoActivity
import com.valmebex.mobile.market.scan.ScanBarcodeActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonParseException
import app.cart.hide
import app.cart.show
import app.cart.startActivityForResult
import dagger.Lazy
import javax.inject.Inject
import app.market.ui.BaseMvpActivity
import app.market.ui.ProductNotFoundSheet

class MyCartActivity : BaseMvpActivity<CheckoutView, CartCheckoutPresenter>(), CheckoutView {

    /**
     * createPresenter gets the presenter from this lazy provider, so it must be injected by
     * setupViews through marketPresenterComponent before createPresenter runs; otherwise the
     * lateinit access throws.
     */
    @Inject
    lateinit var presenterProvider: Lazy<CartCheckoutPresenter>
    /**
     * Used only to turn a product's selected variant into JSON for the product-info screen.
     */
    @Inject
    lateinit var gson: Gson

    private lateinit var cartProductsAdapter: CartAdapter
    /**
     * Set by showEmptyCartMessage, showOrderSummary and showCartAdded; read only by
     * onPrepareOptionsMenu to decide whether add_to_cart may be shown.
     */
    private var hasCartItems: Boolean = false
    /**
     * Read from the intent in onCreate with a default of 0, so a missing extra means no order is
     * being edited; it is also passed on to the product-info and market screens.
     */
    private var orderId: Long = 0L

    /**
     * An order id of zero or below means no existing order is being edited; this picks
     * order-editing mode of the cart list and which menu item is shown.
     */
    private val hasOrderId: Boolean
        get() = orderId > 0

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires. Only RESULT_OK is handled, and a missing intent or "barcode" extra
     * passes null to presenter.search.
     */
    private val barcodeScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            presenter.search(data?.getStringExtra("barcode"))
        }
    }

    override fun hideError() {
        val error = findViewById<TextView>(R.id.errorView)
        error.hide()
    }

    override fun setupViews() {
        marketInjector.marketPresenterComponent.injectMyCart(this)
    }

    /**
     * Hides the list and clears hasCartItems, and the menu rebuild then hides add_to_cart.
     */
    override fun showEmptyCartMessage() {
        val emptyCartMessage = findViewById<Group>(R.id.emptyCartView)
        emptyCartMessage.show()
        val productsList = findViewById<RecyclerView>(R.id.cartProductsRecyclerView)
        productsList.hide()
        hasCartItems = false
        invalidateOptionsMenu()
    }

    override fun createPresenter(): CartCheckoutPresenter = presenterProvider.get()

    override fun getView(): CheckoutView = this

    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progressBar).show()
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).hide()
    }

    override fun showNetworkError() {
        findViewById<TextView>(R.id.errorView).setText(R.string.message_network_error)
        findViewById<TextView>(R.id.errorView).show()
    }

    /**
     * The positive button goes on to stock validation; the neutral one leaves through finish,
     * which also cancels seller loading.
     */
    override fun showUnsavedOrderChanges() {
        val dialogBuilder = AlertDialog.Builder(this)
            .setMessage(R.string.cart_seller_conflict_message)
            .setPositiveButton(R.string.cart_seller_conflict_button) { _, _ ->
                presenter.validateStock()
            }
            .setNeutralButton(R.string.cart_clean_button) { _, _ ->
                finish()
            }

        dialogBuilder.show()
    }

    /**
     * Every close path, the dialog buttons included, goes through here, so a pending seller load
     * is cancelled before the activity ends.
     */
    override fun finish() {
        presenter.cancelSellersLoad()
        super.finish()
    }

    override fun showError() {
        findViewById<TextView>(R.id.errorView).setText(R.string.message_load_error)
        findViewById<TextView>(R.id.errorView).show()
    }

    override fun showScanButton() {
        // Typed as View so the view extension is used, not the button's own show()
        val fab = findViewById<View>(R.id.scanBarcodeBtn)
        fab.show()
    }

    override fun showOrderSummary(
        sellers: List<Seller>,
        priceInfo: PriceInfo,
        agent: Boolean,
        offlineMarket: Boolean,
        comment: String?
    ) {
        // Makes the list visible and hands the presenter's sellers, totals and flags to the
        // adapter; marking the cart non-empty lets add_to_cart appear when no order is being
        // edited.
        val productsList = findViewById<RecyclerView>(R.id.cartProductsRecyclerView)
        productsList.show()

        cartProductsAdapter.setSellers(sellers, priceInfo, agent, offlineMarket, comment)
        hasCartItems = true
        invalidateOptionsMenu()
    }

    /**
     * The isFinishing check keeps a dialog off a closing activity; because the dialog can't be
     * cancelled, only OK, which finishes, dismisses it.
     */
    override fun showOrderFailed() {
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setMessage(R.string.message_load_error)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun showOutOfStock() {
        showMessage(R.string.message_out_of_stock)
    }

    override fun showInsufficientBalance() {
        if (isFinishing()) return
        AlertDialog.Builder(this)
            .setMessage(R.string.message_insufficient_balance)
            .setPositiveButton(R.string.ok) { _, _ ->  finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun clearProductList() {
        cartProductsAdapter.clear()
    }

    /**
     * Request 206 is sent from openCheckout to the checkout screen and 208 from the add-to-order
     * menu item; 207 is checked here but started nowhere in this file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 206: checkout, 208: back from the market screen
        if (resultCode == RESULT_OK) {
            // Only on RESULT_OK: a finished checkout (206) closes the cart, and 207 validates
            // stock again.
            when (requestCode) {
                206 -> {
                    finish()
                }
                207 -> {
                    presenter.validateStock()
                }
            }
        }
        // Runs whatever the result code is, so even a cancelled return from the market screen
        // clears the list and reloads sellers for the edited order.
        if (requestCode == 208) {
            cartProductsAdapter.clear()
            presenter.loadSellers()
        }
    }

    override fun onBackPressed() {
        // The back press is swallowed unless the presenter allows leaving.
        if (presenter.canProceed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_cart)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setTitle(R.string.label_cart)

        enableHomeUp()

        // Every cart edit in the list goes through this listener to the presenter; a changed
        // quantity is sent as addProduct with the updated product.
        cartProductsAdapter = CartAdapter(object : CartAdapter.CartListener {
            override fun onProductClicked(product: Product) {
                val intent = Intent(this@MyCartActivity, ProductInfoActivity::class.java).apply {
                    putExtra("product_id", product.id)
                    putExtra("read_only", true)
                    putExtra("fixed_price", product.price)
                    putExtra("order_id",  orderId)
                }
                // If Gson throws one of the caught exceptions, the product screen still opens,
                // just without a selected_variant extra.
                product.selectedVariant?.let { variant ->
                    try {
                        intent.putExtra("selected_variant", gson.toJson(variant))
                    } catch (ignored: JsonParseException) {
                    } catch (ignored: IllegalStateException) {
                    }
                }
                startActivity(intent)
            }
            override fun onProductRemoved(product: Product) {
                presenter.removeProduct(product)
            }
            override fun onQuantityChanged(product: Product) {
                presenter.addProduct(product)
            }
            override fun onCommentsChanged(comments: String) {
                presenter.setComment(comments)
            }
            override fun onOfflineMarketChanged(offlineMarket: Boolean) {
                presenter.setOfflineMarket(offlineMarket)
            }
            override fun onSubmit() {
                presenter.validateStock()
            }
        })

        findViewById<TextView>(R.id.errorView).setOnClickListener {
            presenter.loadSellers()
        }

        val productsList = findViewById<RecyclerView>(R.id.cartProductsRecyclerView)
        productsList.layoutManager = LinearLayoutManager(this)
        productsList.adapter = cartProductsAdapter

        // Swipe gestures on rows are handled by a SwipeCallback bound to the same adapter the list
        // shows.
        ItemTouchHelper(SwipeCallback(cartProductsAdapter))
            .attachToRecyclerView(findViewById(R.id.cartProductsRecyclerView))

        // The filter button only closes the cart.
        val filterAction = findViewById<Button>(R.id.filter)
        filterAction.setOnClickListener {
            finish()
        }

        val fab = findViewById<FloatingActionButton>(R.id.scanBarcodeBtn)
        fab.setOnClickListener {
            val intent = Intent(this, ScanBarcodeActivity::class.java)
            barcodeScanLauncher.launch(intent)
        }

        // editingOrder is set before the presenter selects the order, so the adapter knows which
        // mode it is in before the presenter is asked for data.
        orderId = intent.getLongExtra("order_id", 0)
        cartProductsAdapter.editingOrder = hasOrderId
        presenter.selectOrder(orderId)
    }

    override fun hideScanButton() {
        // Typed as View so the view extension is used, not the button's own hide()
        val fab = findViewById<View>(R.id.scanBarcodeBtn)
        fab.hide()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.seller_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<RecyclerView>(R.id.cartProductsRecyclerView).clearOnScrollListeners()
    }

    /**
     * add_to_cart hides the keyboard and clears the cart through the presenter. add_to_order
     * starts the market screen with request 208 and the current orderId, then falls through to the
     * superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_to_cart -> {
                hideKeyboard()
                presenter.clearCart()
                return true
            }
            R.id.add_to_order -> {
                startActivityForResult(MarketActivity::class, 208) {
                    it.putExtra("order_id", orderId)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * Example: with items in the cart and orderId 0, only add_to_cart is visible; with orderId 15,
     * only add_to_order is visible, whether or not the cart has items.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.add_to_cart)?.run {
            setVisible(hasCartItems && !hasOrderId)
        }
        menu?.findItem(R.id.add_to_order)?.run {
            setVisible(hasOrderId)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun showOrderSuccess() {
        if (isFinishing()) return
        AlertDialog.Builder(this)
            .setTitle(R.string.thanks)
            .setMessage(R.string.message_order_received)
            .setPositiveButton(R.string.ok) { _, _ ->  finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Request 206 ties the checkout result to onActivityResult, where RESULT_OK closes the cart.
     */
    override fun openCheckout(amount: Int) {
        val intent = Intent(this, CheckoutActivity::class.java)
        intent.putExtra("extra_amount", amount)
        startActivityForResult(intent, 206)
    }

    override fun showCartAdded() {
        val emptyCartMessage = findViewById<Group>(R.id.emptyCartView)
        emptyCartMessage.hide()
        val productsList = findViewById<RecyclerView>(R.id.cartProductsRecyclerView)
        productsList.show()
        hasCartItems = true
        invalidateOptionsMenu()
    }

    /**
     * Up navigation follows the same rule as back; returning true when blocked marks the event
     * handled without navigating.
     */
    override fun onSupportNavigateUp() =
        if (presenter.canProceed()) super.onSupportNavigateUp()
        else true

    override fun showNoResults(query: String?) {
        ProductNotFoundSheet.newInstance(query).show(supportFragmentManager, "PRODUCT_NOT_FOUND_DIALOG")
    }

    /**
     * RESULT_OK tells the screen that started this one that the order was updated, then the cart
     * closes.
     */
    override fun showUpdateSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
