/*
 * Loads history pages for the selected type and pushes the accumulated list to the view.
 * setHistoryType switches the type and restarts loading. loadPage picks the endpoint and tags each
 * item with the type. Then, on the main thread, it either marks the end or appends the page.
 */
package history

import app.data.MarketApi
import com.valmebex.mobile.market.history.HistoryType
import com.valmebex.mobile.market.model.HistoryItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import paging.BaseListPresenter

class HistoryPresenter(private val api: MarketApi) :
    BaseListPresenter<HistoryItem, HistoryView>() {
    private var type: HistoryType = HistoryType.ORDER

    fun setHistoryType(type: HistoryType) {
        this.type = type
        refresh()
    }

    override fun loadPage(page: Int) {
        val request = if (type == HistoryType.ORDER) {
            api.getOrderHistories(page)
        } else {
            api.getPartnerDeposits(page)
        }

        request
            .subscribeOn(Schedulers.io())
            .map { histories -> histories.onEach { item -> item.type = type } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .subscribe({
                if (it.isEmpty()) {
                    markEndReached()
                } else {
                    setPage(page)
                    data.addAll(it)
                }
                getView()?.showHistory(data)
            }, {
                // errors are ignored
            }).let { addDisposable(it) }
    }
}
