package news

import api.ApiService
import app.base.BasePresenter
import com.valmebex.mobile.model.News
import java.io.IOException

/**
 * Pages start at 0 and advance only on a non-empty page; an empty page marks the end, so a failed
 * page is asked again on retry.
 */
class NewsListPresenter(private val api: ApiService) : BasePresenter<NewsListView>() {

    private var page = 0
    private var loading = false
    private var endReached = false
    private val news = mutableListOf<News>()

    fun loadNews() = loadNextPage()

    fun retry() = loadNextPage()

    fun loadNextPage() {
        // Calls are dropped while a page is in flight, and for good once an empty page was seen.
        // Nothing here clears endReached.
        if (loading || endReached) {
            return
        }
        loading = true
        addDisposable(applySchedulers(api.getNews(page))
            .doOnSubscribe { view?.hideErrorView(); view?.showLoading() }
            .doFinally { loading = false; view?.hideLoading() }
            .subscribe(::onPage, ::onError))
    }

    private fun onPage(items: List<News>) {
        if (items.isEmpty()) {
            endReached = true
        } else {
            // The page number moves only when data arrives: after pages 0 and 1 succeed, the next
            // request is page 2.
            page++
            news.addAll(items)
        }
        // Passes a copy, so the view's list does not change when later pages are added.
        view?.showNews(news.toList())
    }

    private fun onError(e: Throwable) {
        if (e is IOException) view?.showNoInternetError() else view?.showUnknownError()
    }
}
