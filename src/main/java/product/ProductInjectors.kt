/*
 * Sets the injected members of two product screens. AddToCartActivity gets a Lazy of
 * ProductDetailPresenter. ProductInfoActivity gets a Lazy of VariantSelectPresenter and a Gson
 * through two separate methods, so both must be called to fill that screen.
 */
package product

import com.google.gson.Gson
import com.valmebex.mobile.market.product.AddToCartActivity
import com.valmebex.mobile.market.product.ProductInfoActivity
import dagger.Lazy
import product.detail.ProductDetailPresenter
import product.detail.VariantSelectPresenter

/** Members injectors of the product screens, used by DaggerAppComponent. */
object AddToCartActivityInjector {
    @JvmStatic
    fun injectMembers(instance: AddToCartActivity, presenterProvider: Lazy<ProductDetailPresenter>) {
        instance.presenterProvider = presenterProvider
    }
}

object ProductInfoActivityInjector {
    @JvmStatic
    fun injectPresenter(instance: ProductInfoActivity, presenterProvider: Lazy<VariantSelectPresenter>) {
        instance.presenterProvider = presenterProvider
    }

    @JvmStatic
    fun injectGson(instance: ProductInfoActivity, gson: Gson) {
        instance.gson = gson
    }
}
