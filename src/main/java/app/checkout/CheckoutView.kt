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
	fun hideError()
	fun showNoResults(query: String?)
	fun showCartAdded()
	fun showNetworkError()
	fun showError()
	fun showEmptyCartMessage()
	fun clearProductList()
	fun showOrderSummary(
		sellers: List<Seller>,
		priceInfo: PriceInfo,
		agent: Boolean,
		offlineMarket: Boolean,
		comment: String?,
	)

	fun showOutOfStock()
	/**
	 * Opens checkout with the cart total truncated to an Int, when the default cart is neither
	 * updated nor submitted.
	 */
	fun openCheckout(amount: Int)
	fun showOrderFailed()
	fun showInsufficientBalance()
	fun showOrderSuccess()
	fun showUpdateSuccess()
	fun showScanButton()
	fun hideScanButton()
	fun showUnsavedOrderChanges()
}
