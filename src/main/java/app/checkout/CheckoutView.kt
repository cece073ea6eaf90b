package app.checkout

import app.base.BaseView
import com.valmebex.mobile.market.model.PriceInfo
import com.valmebex.mobile.market.model.Seller

/**
 * Screen callbacks for checkout; the presenter only calls them through a nullable view, so none
 * run while no view is attached.
 */
interface CheckoutView : BaseView {
	fun showLoading()
	fun hideLoading()
	fun showSellersLoading()
	fun showNoResults(query: String?)
	fun showCartAdded()
	fun showNetworkError()
	fun showError()
	fun showCartUpdated()
	fun showEmptyCart()
	fun showOrderSummary(
		sellers: List<Seller>,
		priceInfo: PriceInfo,
		debugMode: Boolean,
		useBalance: Boolean,
		comment: String?,
	)

	fun showOutOfStock()
	/**
	 * Receives the cart total truncated to an Int, shown when the default cart is neither updated
	 * nor submitted.
	 */
	fun showTotalPrice(total: Int)
	fun showOrderFailed()
	fun showInsufficientBalance()
	fun showOrderSuccess()
	fun showUpdateSuccess()
	fun showCheckoutEnabled()
	fun showSignInRequired()
	fun showSellerConflict()
}
