/*
 * Fetches one order's delivery info for the tracking view and shows a loading indicator while the
 * request runs.
 */
package presentation

import app.base.BasePresenter
import app.data.MarketApi
import com.valmebex.mobile.market.model.OrderTrackingInfo

/**
 * Loads the delivery of one order for OrderTrackingActivity.
 */
class OrderTrackingPresenter(private val api: MarketApi) : BasePresenter<OrderTrackingView>() {

    fun loadTracking(orderId: Long) {
        // An error is dropped. doFinally still hides the loading indicator, but the view gets
        // neither tracking info nor a message.
        addDisposable(ioSingle(api.getOrderDelivery(orderId))
            .doOnSubscribe { view?.showLoading() }
            .doFinally { view?.hideLoading() }
            .subscribe(
                { info: OrderTrackingInfo -> view?.showTrackingInfo(info) },
                { _: Throwable -> }
            ))
    }
}
