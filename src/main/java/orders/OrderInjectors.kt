/*
 * Hands each order screen a Lazy of its presenter, so the presenter is built at the first get and
 * not at injection. The setters only assign the field; each activity decides when to read it.
 */
package orders

import app.order.OrderPresenter
import com.valmebex.mobile.market.order.OrderDetailsActivity
import com.valmebex.mobile.market.order.OrderTrackingActivity
import dagger.Lazy
import presentation.OrderTrackingPresenter

/** Members injectors of the order screens, used by DaggerAppComponent. */
object OrderDetailsActivityInjector {
    @JvmStatic
    fun injectMembers(instance: OrderDetailsActivity, presenterProvider: Lazy<OrderPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object OrderTrackingActivityInjector {
    @JvmStatic
    fun injectMembers(instance: OrderTrackingActivity, presenterProvider: Lazy<OrderTrackingPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
