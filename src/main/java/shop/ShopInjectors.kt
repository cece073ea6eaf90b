/*
 * Each injector assigns the given Dagger Lazy to the activity's presenterProvider field, so the
 * presenter is not built here; a Lazy builds its value on the first get() and reuses it
 * afterwards.
 */
package shop

import app.market.ui.CategoryPresenter
import app.market.ui.MarketPresenter
import com.valmebex.mobile.market.activity.CategoryActivity
import com.valmebex.mobile.market.activity.MarketActivity
import dagger.Lazy

/** Members injectors of the market and category screens, used by DaggerAppComponent. */
object CategoryActivityInjector {
    @JvmStatic
    fun injectMembers(instance: CategoryActivity, presenterProvider: Lazy<CategoryPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object MarketActivityInjector {
    @JvmStatic
    fun injectMembers(instance: MarketActivity, presenterProvider: Lazy<MarketPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}
