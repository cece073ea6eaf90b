package shop

import app.market.ui.CartPresenter
import app.market.ui.ProductPresenter
import com.valmebex.mobile.market.activity.CategoryActivity
import com.valmebex.mobile.market.activity.MarketActivity
import dagger.Lazy

/** Members injectors of the market and category screens, used by DaggerAppComponent. */
object CategoryActivityInjector {
    @JvmStatic
    fun injectMembers(instance: CategoryActivity, presenterProvider: Lazy<CartPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object MarketActivityInjector {
    @JvmStatic
    fun injectMembers(instance: MarketActivity, presenterProvider: Lazy<ProductPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
