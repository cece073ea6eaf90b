/*
 * Shows a confirmation alert with phone, address and total, and runs a caller's callback when the
 * user confirms. showConfirmDialog stores the values, and onCreateDialog passes them through
 * ConfirmOrderPresenter, which calls showOrderDetails back. The positive button goes through the
 * presenter to notifyConfirmed.
 */
package app.order

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.cart.formatWon as formatWithCurrency
import app.cart.setHtmlText
import app.di.MarketInjector
import javax.inject.Inject
import com.valmebex.b2b.R
import ui.BaseDialogFragment

class ConfirmOrderDialog : BaseDialogFragment(), ConfirmOrderView {

    @Inject
    lateinit var presenter: ConfirmOrderPresenter

    private lateinit var alertView: View

    /**
     * Null means confirming does nothing beyond closing the dialog.
     */
    private var confirmCallback: (() -> Unit)? = null
    /**
     * Read in onCreateDialog, so they must be set by showConfirmDialog before the dialog is
     * created.
     */
    private var phone: String = ""
    private var address: String = ""
    private var totalAmount: Int = 0


    fun injectDependencies() {
        (activity?.application as MarketInjector)
            .marketPresenterComponent
            .injectConfirmOrderDialog(this)
    }

    fun setConfirmCallback(callback: (() -> Unit)?) {
        this.confirmCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter has to be injected before onCreateDialog uses it.
        injectDependencies()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Attaching first lets the presenter's view calls reach this dialog.
        presenter.attachView(this)
        isCancelable = true

        // alertView must exist before displayOrderDetails, because showOrderDetails writes into
        // it.
        alertView = View.inflate(activity, R.layout.dialog_confirm_order, null)

        presenter.displayOrderDetails(phone, address, totalAmount)

        // the positive button passes the choice on to the registered callback
        return AlertDialog.Builder(activity!!)
            .setTitle(R.string.confirm_order_title)
            .setView(alertView)
            .setPositiveButton(R.string.confirm) { _, _ -> presenter.onConfirmClicked() }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    override fun notifyConfirmed() {
        confirmCallback?.invoke()
    }

    override fun showOrderDetails(phone: String, address: String, totalAmount: Int) {
        // The total is formatted as currency and put with phone and address into the message
        // resource, which is rendered as HTML.
        val text = getString(R.string.confirm_order_message, phone, address, totalAmount.formatWithCurrency())
        alertView.findViewById<TextView>(R.id.order_details_text)?.setHtmlText(text)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onCreateDialog, so the presenter holds no view after teardown.
        presenter.detachView()
    }


    fun showConfirmDialog(fragmentManager: FragmentManager,
                          phone: String,
                          address: String,
                          totalAmount: Int) {
        // Stored before show, because the dialog reads them only when it is created.
        this.phone = phone
        this.address = address
        this.totalAmount = totalAmount
        // Shown when no fragment has this tag, or when the existing one is added. Otherwise the
        // call only stores the values.
        fragmentManager.findFragmentByTag(TAG)?.let { dialogFragment ->
            if (dialogFragment.isAdded) {
                this.show(fragmentManager, TAG)
            }
        } ?: this.show(fragmentManager, TAG)
    }

    companion object {

        private const val TAG = "CONFIRM_ORDER_DIALOG"
    }
}
