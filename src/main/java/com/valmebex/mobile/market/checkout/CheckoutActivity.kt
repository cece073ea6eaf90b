/*
 * Hosts the checkout form and acts as the passive view of CheckoutPresenter. It passes user input
 * to the presenter: name, phone, address, a comment text and an optional address image picked from
 * the gallery. It renders whatever the presenter pushes back through the CheckoutView callbacks.
 * The order button starts validateOrderForm, and the presenter then calls submitOrderInfo, whose
 * confirmation dialog in turn calls placeOrder. Each outcome dialog sets the activity result and
 * finishes. createPresenter reads presenterProvider, so the injection done in setupViews must run
 * before the presenter is first requested.
 */
package com.valmebex.mobile.market.checkout

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.valmebex.b2b.R
import dagger.Lazy
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_checkout.*
import app.market.ui.BaseMvpActivity
import app.order.CheckoutPresenter
import app.order.CheckoutView
import app.order.ConfirmOrderDialog
import app.cart.hide
import app.cart.makeInvisible
import app.cart.setVisibleIf
import app.cart.show

class CheckoutActivity : BaseMvpActivity<CheckoutView, CheckoutPresenter>(), CheckoutView {

    /**
     * Dagger Lazy defers building the presenter until the first get(). The field is filled by
     * setupViews, not at construction.
     */
    @Inject
    internal lateinit var presenterProvider: Lazy<CheckoutPresenter>

    // MvpActivity

    override fun createPresenter(): CheckoutPresenter = presenterProvider.get()

    override fun getView(): CheckoutView = this

    // CheckoutView

    override fun setupViews() {
        // This populates presenterProvider. If createPresenter reached get() before this ran, the
        // lateinit access would throw.
        marketInjector.marketPresenterComponent.injectCheckout(this)
    }

    override fun showName(text: String) {
        name_field.setText(text)
    }

    override fun showNameError(@StringRes messageId: Int) {
        nameInputErrorView.setText(messageId)
        nameInputErrorView.show()
    }

    override fun clearNameError() {
        nameInputErrorView.text = null
        nameInputErrorView.hide()
    }

    override fun showPhone(text: String) {
        phone_field.setText(text)
        // Puts the cursor after the last character so further typing appends. For "010-1234" the
        // cursor lands at index 8.
        phone_field.setSelection(phone_field.text.length)
    }

    override fun showPhoneError(@StringRes messageId: Int) {
        phoneInputErrorView.setText(messageId)
        phoneInputErrorView.show()
    }

    override fun clearPhoneError() {
        phoneInputErrorView.text = null
        phoneInputErrorView.hide()
    }

    override fun showAddress(text: String) {
        address_field.setText(text)
    }

    override fun showAddressError(@StringRes messageId: Int) {
        addressInputErrorView.setText(messageId)
        addressInputErrorView.show()
    }

    override fun clearAddressError() {
        addressInputErrorView.text = null
        addressInputErrorView.hide()
    }

    override fun setAddressImagePickerVisible(visible: Boolean) {
        buttonPickAddressImage.setVisibleIf(visible)
    }

    override fun showAddressImage(bitmap: Bitmap) {
        addressImagePreview.setImageBitmap(bitmap)
        addressImagePreview.show()
        buttonDeleteAddressImage.show()
    }

    override fun clearAddressImage() {
        addressImagePreview.setImageBitmap(null)
        addressImagePreview.hide()
        buttonDeleteAddressImage.hide()
    }

    override fun showImageError(@StringRes messageId: Int) {
        showToast(messageId)
    }

    override fun showAddressLoading() {
        buttonPickFromHistory.makeInvisible()
        addressProgressBar.show()
    }

    override fun hideAddressLoading() {
        addressProgressBar.hide()
        buttonPickFromHistory.show()
    }

    override fun showAddressSuggestions(addresses: List<String>) {
        // -1 means no row is chosen. If OK is tapped without picking an item, the address field
        // stays unchanged.
        var selectedItem = -1

        AlertDialog.Builder(this)
            .setTitle(R.string.select_shipping_address)
            .setSingleChoiceItems(addresses.toTypedArray(), -1) { _, idx ->
                selectedItem = idx
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                if (selectedItem > -1) {
                    address_field.apply {
                        setText(addresses[selectedItem])
                        // Moves the cursor to the end of the inserted address so the user can keep
                        // editing from there.
                        setSelection(text.length)
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun showOrderLoading() {
        buttonOrder.makeInvisible()
        progressBar.show()
    }

    override fun hideOrderLoading() {
        progressBar.hide()
        buttonOrder.show()
    }

    override fun showOrderFailed() {
        // While the activity is finishing, no dialog is built, so none is attached to a window
        // that is closing.
        if (isFinishing) {
            return
        }

        AlertDialog.Builder(this)
            .setMessage(R.string.fail_place_order)
            .setPositiveButton(R.string.ok) { _, _ ->
                setResult(RESULT_CANCELED)
                // RESULT_CANCELED tells the caller that no order was placed. The dialog is not
                // cancelable, so OK is the only way out.
                finish()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun showInsufficientBalance() {
        if (isFinishing) {
            return
        }

        AlertDialog.Builder(this)
            .setMessage(R.string.error_insufficient_balance)
            .setPositiveButton(R.string.ok) { _, _ ->
                setResult(RESULT_CANCELED)
                // Insufficient balance ends the screen the same way as a failed order: cancelled
                // result, then finish.
                finish()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun onOrderSucceeded() {
        if (isFinishing) {
            return
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.title_place_order)
            .setMessage(R.string.success_place_order)
            .setPositiveButton(R.string.ok) { _, _ ->
                setResult(Activity.RESULT_OK)
                // RESULT_OK is reported only after the user acknowledges the success message.
                finish()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun submitOrderInfo(fullName: String, phone: String, address: String, comment: String) {
        // The amount shown in the confirmation comes from the launching intent and falls back to 0
        // when "extra_amount" is absent.
        val totalAmount = intent.getIntExtra("extra_amount", 0)
        val dialog = ConfirmOrderDialog().apply {
            // placeOrder runs only when the dialog's confirm callback fires. It uses the values
            // captured here, not the current field text.
            setConfirmCallback { this@CheckoutActivity.presenter.placeOrder(fullName, phone, address, comment) }
        }
        dialog.showConfirmDialog(supportFragmentManager, phone, address, totalAmount)
    }

    // Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_checkout)

        setSupportActionBar(toolbar)
        enableHomeUp()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_checkout)

        // The watcher formats digits as Korean phone numbers while typing. The hint shows the
        // expected mobile prefix.
        phone_field.addTextChangedListener(PhoneNumberFormattingTextWatcher("KR"))
        phone_field.hint = "010-"

        buttonPickFromHistory.setOnClickListener {
            // The history lookup is keyed on whatever phone text is present at tap time, including
            // any formatting characters.
            presenter.loadAddressHistory(phone_field.text.toString())
        }

        buttonPickAddressImage.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                // The chosen image comes back in onActivityResult under CODE_PICK_FROM_GALLERY.
                startActivityForResult(intent, CODE_PICK_FROM_GALLERY)
            } catch (e: ActivityNotFoundException) {
                // No app to pick an image with; nothing to do
            }
        }

        // Removing the image goes through presenter.reset rather than clearing the views directly
        // here.
        buttonDeleteAddressImage.setOnClickListener { presenter.reset() }

        buttonOrder.setOnClickListener {
            // The fourth argument is the comment field's text (its id is address_image_label).
            presenter.validateOrderForm(
                name_field.text.toString(),
                phone_field.text.toString(),
                address_field.text.toString(),
                address_image_label.text.toString()
            )
        }

        // Restore presenter's state
        presenter.restoreState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This request code finishes with RESULT_OK whatever resultCode came back. Execution still
        // continues to the gallery check below.
        if (requestCode == CODE_ORDER_SUCCESS) {
            setResult(RESULT_OK)
            finish()
        }

        if (resultCode == Activity.RESULT_OK && requestCode == CODE_PICK_FROM_GALLERY) {
            // The image is decoded only when the result is OK and a Uri came back. A null intent
            // or null Uri is ignored.
            data?.data?.let { presenter.decodeAddressImage(it) }
        }
    }

    companion object {
        private const val CODE_ORDER_SUCCESS = 1
        /**
         * The two request codes keep order results apart from gallery picks in onActivityResult.
         */
        private const val CODE_PICK_FROM_GALLERY = 101
    }
}
