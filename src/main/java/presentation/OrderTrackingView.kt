package presentation

import app.base.BaseView
import com.valmebex.mobile.market.model.OrderTrackingInfo

interface OrderTrackingView : BaseView {
    /**
     * Called once for each successful load, with the whole delivery: header fields and events.
     */
    fun showTrackingInfo(info: OrderTrackingInfo)
    fun showLoading()
    fun hideLoading()
}
