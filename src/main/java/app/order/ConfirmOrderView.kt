package app.order

import app.base.BaseView

/**
 * The presenter reaches this only through a nullable view, so calls made while detached are
 * dropped.
 */
interface ConfirmOrderView : BaseView {

    fun notifyCancelled()

    fun showOrderDetails(phone: String, address: String, totalAmount: Int)
}
