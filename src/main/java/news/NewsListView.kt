/*
 * Screen contract for the paged news list, its loading indicator and two error states.
 */
package news

import app.base.BaseView
import com.valmebex.mobile.model.News

interface NewsListView : BaseView {
    fun showNews(data: List<News>)
    fun showLoading()
    fun hideLoading()
    fun hideErrorView()
    fun showNoInternetError()
    fun showUnknownError()
}
