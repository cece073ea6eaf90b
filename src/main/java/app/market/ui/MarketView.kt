package app.market.ui

import com.valmebex.mobile.market.model.CategoryK
import app.base.BaseView

/**
 * Screen contract driven by MarketPresenter; showPendingOrder may come from the pending-order
 * changes or the stored flag.
 */
interface MarketView : BaseView {
    fun openDeepLink(url: String)

    fun showLoading()

    fun hideLoading()

    fun showPendingOrder(hasPendingOrder: Boolean)

    fun showCartTotal(itemCount: Int)

    fun showLoggedOut()

    fun showProfile(name: String?, phoneNumber: String?)

    fun showScanButton()

    /**
     * Receives the URL that openUrl did not open while logged out.
     */
    fun openLogin(url: String)

    fun showContacts(bankName: String?, bankAccount: String?)

    fun showCategories(categories: List<CategoryK>)

    /**
     * Gets the query unchanged, null included.
     */
    fun showSearchEmpty(query: String?)

    fun hideScanButton()
}
