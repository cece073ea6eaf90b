package paging

import app.base.BasePresenter

/**
 * Keeps the paging state (next page, in-flight and end flags) and the items loaded so far.
 * Subclasses request one page in loadPage and report back through setPage, markEndReached,
 * showLoading and hideLoading.
 */
abstract class BaseListPresenter<T, V : BaseListView<T>> : BasePresenter<V>() {

    protected val data: MutableList<T> = mutableListOf()
    private var page = 0
    private var loading = false
    private var endReached = false

    abstract fun loadPage(page: Int)

    /**
     * Drops the loaded items and starts again from page 0.
     */
    fun refresh() {
        page = 0
        endReached = false
        // Cleared even if a request is still running, so refresh always asks for page 0.
        loading = false
        data.clear()
        loadNextPage()
    }

    /**
     * loadNextPage never sets the flag itself, so the guard only holds if loadPage calls
     * showLoading.
     */
    fun loadNextPage() {
        if (loading || endReached) {
            return
        }
        loadPage(page)
    }

    /**
     * Marks the given page as loaded, so the next request asks for the one after it.
     */
    fun setPage(page: Int) {
        // Stores the next page to ask for: setPage(0) makes the next request ask for page 1.
        this.page = page + 1
    }

    fun markEndReached() {
        endReached = true
    }

    fun showLoading() {
        loading = true
        view?.showLoading()
    }

    fun hideLoading() {
        loading = false
        view?.hideLoading()
    }
}
