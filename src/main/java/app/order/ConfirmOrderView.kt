package app.order

import app.base.BaseView

/**
 * Lets the confirmation presenter fill the dialog and report confirmation.
 */
interface ConfirmOrderView : BaseView {

    fun notifyConfirmed()

    fun showOrderDetails(phone: String, address: String, totalAmount: Int)
}
