package app.order

import app.base.BasePresenter

/**
 * Forwards confirm clicks and order details to the attached view, and does nothing when no view is
 * attached.
 */
class ConfirmOrderPresenter : BasePresenter<ConfirmOrderView>() {

    fun onConfirmClicked() {
        view?.notifyConfirmed()
    }


    fun displayOrderDetails(phone: String, address: String, totalAmount: Int) {
        view?.showOrderDetails(phone, address, totalAmount)
    }
}
