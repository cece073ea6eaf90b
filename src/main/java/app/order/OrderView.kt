/*
 * Screen contract that OrderPresenter drives. It has setters for each order field, paired show and
 * hide calls for loading, address progress, action progress, address editing and order actions,
 * and the navigation calls openCart, showTrackOrder and close. The presenter calls it only through
 * a nullable reference, so none of these calls happen while no view is attached.
 */
package app.order

import app.base.BaseView
import com.valmebex.mobile.market.model.Product

interface OrderView : BaseView {
    fun showName(name: String?)
    fun showPhone(phone: String?)
    fun showPhoneLink(phone: String)
    fun showLocalizedStatus(localizedStatus: String)
    fun showLocalizedShippingStatus(localizedStatus: String?)
    /**
     * imageUrl is null after a local address change, and may be null from the server.
     */
    fun showShippingAddress(address: String?, imageUrl: String?)
    fun showComment(comment: String?)
    fun showMessage(message: String?)
    fun showAddresses(addressHistory: List<String>)
    fun showTrackOrder(orderId: Long)
    fun showProducts(products: List<Product>)
    /**
     * Receives a string resource id such as R.string.addedToCart, not a numeric state code.
     */
    fun showCartMessage(messageRes: Int)
    /**
     * productsPrice is not sent by the server; the presenter computes it as totalPrice minus
     * shippingFee.
     */
    fun showPriceBreakdown(productsPrice: Int, shippingFee: Int, totalPrice: Int)
    fun openCart(orderId: Long)
    fun setEditProductsVisible(visible: Boolean)
    fun showCartCount(count: Int)
    fun hideAddressEdit()
    fun showCancelable()
    fun showNetworkError()
    fun showError()
    fun showLoading()
    fun showAddressProgress()
    fun showActionProgress()
    fun showAddressChanged()
    fun showOrderLoaded()
    fun showLoadError()
    fun showAddressEdit()
    fun hideLoading()
    fun hideAddressProgress()
    fun showOrderActions()
    fun hideOrderActions()
    fun hideActionProgress()
    fun close()
    fun resetOrderView()
}
