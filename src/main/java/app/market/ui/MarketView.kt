package app.market.ui

import com.valmebex.mobile.market.model.CategoryK
import app.base.BaseView

/**
 * Screen contract driven by MarketPresenter; setFavorite may come from the pending-order
 * changes or the stored flag.
 */
interface MarketView : BaseView {
    fun openInBrowser(url: String)

    fun showLoading()

    fun hideLoading()

    fun setFavorite(isFavorite: Boolean)

    fun showCartTotal(itemCount: Int)

    fun showCartCleared()

    fun showProfile(name: String?, phoneNumber: String?)

    fun showContent()

    fun openInWebView(url: String)

    fun showContacts(bankName: String?, bankAccount: String?)

    fun showCategories(categories: List<CategoryK>)

    fun showSearchEmpty(query: String?)

    fun showEmpty()
}
