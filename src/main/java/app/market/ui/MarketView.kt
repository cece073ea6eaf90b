package app.market.ui

import com.valmebex.mobile.market.model.CategoryK
import app.base.BaseView

/**
 * Screen contract driven by MarketPresenter; setFavorite may come from login state or pending
 * order.
 */
interface MarketView : BaseView {
    fun openInBrowser(url: String)

    fun showLoading()

    fun hideLoading()

    fun setFavorite(isFavorite: Boolean)

    fun showCartTotal(itemCount: Int)

    fun showCartCleared()

    fun showProfile(marketName: String?, currentUserPhone: String?)

    fun showContent()

    fun openInWebView(url: String)

    fun showContacts(appVersion: String?, minAppVersion: String?)

    fun showCategories(categories: List<CategoryK>)

    fun showSearchEmpty(query: String?)

    fun showEmpty()
}
