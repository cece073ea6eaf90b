/*
 * loadNews first clears any error view. With no network it shows the no-internet error at once.
 * Otherwise it hides the web view while the request runs and shows it again with the content. A
 * failure shows the no-internet error for an IOException and the unknown error for anything else.
 */
package news

import android.content.Context
import android.net.ConnectivityManager
import api.ApiService
import app.base.BasePresenter
import com.valmebex.mobile.model.News
import java.io.IOException

/**
 * The details answer's description is the HTML page shown in the web view. Without a network the
 * request is not sent.
 */
class NewsDetailsPresenter(
    private val context: Context,
    private val api: ApiService
) : BasePresenter<NewsDetailsView>() {

    fun loadNews(id: Long) {
        view?.hideErrorView()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo counts as offline, because only an explicit true passes this
        // check.
        if (connectivity.activeNetworkInfo?.isConnected != true) {
            view?.hideLoading()
            view?.showNoInternetError()
            return
        }
        addDisposable(applySchedulers(api.getNewsDetails(id))
            .doOnSubscribe { view?.hideWebView(); view?.showLoading() }
            .doFinally { view?.hideLoading() }
            .subscribe(::onNews, ::onError))
    }

    private fun onNews(news: News) {
        // A missing description is shown as an empty page.
        view?.showContent(news.description.orEmpty())
        view?.showWebView()
    }

    private fun onError(e: Throwable) {
        if (e is IOException) view?.showNoInternetError() else view?.showUnknownError()
    }
}
