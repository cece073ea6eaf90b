package paging

import app.base.BaseView

/**
 * A screen showing a list that BaseListPresenter loads page by page.
 */
interface BaseListView<T> : BaseView {
    /**
     * Reached through BaseListPresenter.showLoading and hideLoading, which also set its in-flight
     * flag.
     */
    fun showLoading()
    fun hideLoading()
    fun showHistory(data: List<T>)
}
