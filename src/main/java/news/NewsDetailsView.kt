/*
 * Screen contract for one news item's web content, its loading state and two error states.
 */
package news

import app.base.BaseView

interface NewsDetailsView : BaseView {
    fun showContent(content: String)
    fun showWebView()
    fun hideWebView()
    fun showLoading()
    fun hideLoading()
    fun hideErrorView()
    fun showNoInternetError()
    fun showUnknownError()
}
