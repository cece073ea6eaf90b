/*
 * Assigns MyCartActivity's two injected fields: a lazily created checkout presenter and a Gson
 * instance. The two calls are independent of each other.
 */
package basket

import app.checkout.CartCheckoutPresenter
import com.google.gson.Gson
import com.valmebex.mobile.market.cart.MyCartActivity
import dagger.Lazy

/** Members injector of MyCartActivity, used by DaggerAppComponent. */
object MyCartActivityInjector {
    @JvmStatic
    fun injectPresenter(instance: MyCartActivity, presenterProvider: Lazy<CartCheckoutPresenter>) {
        instance.presenterProvider = presenterProvider
    }

    @JvmStatic
    fun injectGson(instance: MyCartActivity, gson: Gson) {
        instance.gson = gson
    }
}
