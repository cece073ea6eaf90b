/*
 * Wraps each market provide method of DataModule and FeatureModule in a Provider. Every create
 * captures the module and the dependency providers, then returns a lambda that calls get on each
 * dependency and passes the values to the module at that moment. Nothing is cached here, so any
 * sharing of instances is decided by the module or the dependency providers. The presenter
 * factories depend on the MarketDataProvider, CartRepository and ImageLoader built by the
 * DataModule factories.
 */
package market

import android.content.Context
import app.cart.CartRepository
import app.cart.ImageLoader
import app.data.MarketApi
import app.data.MarketDataProvider
import app.di.DataModule
import app.di.FeatureModule
import app.di.MarketBinder
import com.google.gson.Gson
import javax.inject.Provider

/** Providers over DataModule and the market FeatureModule, used by DaggerAppComponent. */
object MarketDataProviderFactory {
    @JvmStatic
    fun create(module: DataModule, api: Provider<MarketApi>) =
        Provider { module.provideMarketDataProvider(api.get()) }
}

object CartRepositoryFactory {
    @JvmStatic
    fun create(module: DataModule, marketBinder: Provider<MarketBinder>, gson: Provider<Gson>) =
        Provider { module.provideCartRepository(marketBinder.get(), gson.get()) }
}

object ImageLoaderFactory {
    @JvmStatic
    fun create(module: DataModule, context: Provider<Context>) =
        Provider { module.provideImageLoader(context.get()) }
}

/**
 * create takes dataProvider before cart, but provideMarketPresenter receives cart before
 * dataProvider. The lambda matches them by name, so a change to either signature must keep the
 * call in step.
 */
object MarketPresenterFactory {
    @JvmStatic
    fun create(
        module: FeatureModule,
        marketBinder: Provider<MarketBinder>,
        dataProvider: Provider<MarketDataProvider>,
        cart: Provider<CartRepository>
    ) = Provider { module.provideMarketPresenter(marketBinder.get(), cart.get(), dataProvider.get()) }
}

/**
 * The reverse of the case above: cart comes before dataProvider in create, but the module receives
 * dataProvider first.
 */
object CartCheckoutPresenterFactory {
    @JvmStatic
    fun create(
        module: FeatureModule,
        marketBinder: Provider<MarketBinder>,
        cart: Provider<CartRepository>,
        dataProvider: Provider<MarketDataProvider>
    ) = Provider { module.provideCartCheckoutPresenter(marketBinder.get(), dataProvider.get(), cart.get()) }
}

object CheckoutPresenterFactory {
    @JvmStatic
    fun create(
        module: FeatureModule,
        marketBinder: Provider<MarketBinder>,
        cart: Provider<CartRepository>,
        api: Provider<MarketApi>,
        imageLoader: Provider<ImageLoader>
    ) = Provider { module.provideCheckoutPresenter(marketBinder.get(), cart.get(), api.get(), imageLoader.get()) }
}

object ProductListPresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule, api: Provider<MarketApi>) =
        Provider { module.provideProductListPresenter(api.get()) }
}

object OrderDetailsPresenterFactory {
    @JvmStatic
    fun create(
        module: FeatureModule,
        api: Provider<MarketApi>,
        marketBinder: Provider<MarketBinder>,
        cart: Provider<CartRepository>
    ) = Provider { module.provideOrderDetailsPresenter(api.get(), marketBinder.get(), cart.get()) }
}

/**
 * This factory delegates to provideTrackingPresenter.
 */
object OrderTrackingPresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule, api: Provider<MarketApi>) =
        Provider { module.provideTrackingPresenter(api.get()) }
}

object VariantSelectPresenterFactory {
    @JvmStatic
    fun create(
        module: FeatureModule,
        gson: Provider<Gson>,
        dataProvider: Provider<MarketDataProvider>,
        cart: Provider<CartRepository>
    ) = Provider { module.provideVariantSelectPresenter(gson.get(), dataProvider.get(), cart.get()) }
}

/**
 * create takes cart before api, but provideSearchPresenter receives api first.
 */
object SearchPresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule, cart: Provider<CartRepository>, api: Provider<MarketApi>) =
        Provider { module.provideSearchPresenter(api.get(), cart.get()) }
}

/**
 * This factory has no dependencies: each get calls the module method with nothing but the captured
 * module, as in ConfirmOrderPresenterFactory.
 */
object ScanBarcodePresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule) = Provider { module.provideScanBarcodePresenter() }
}

object CategoryPresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule, cart: Provider<CartRepository>, dataProvider: Provider<MarketDataProvider>) =
        Provider { module.provideCategoryPresenter(cart.get(), dataProvider.get()) }
}

object ProductDetailPresenterFactory {
    @JvmStatic
    fun create(
        module: FeatureModule,
        gson: Provider<Gson>,
        cart: Provider<CartRepository>,
        dataProvider: Provider<MarketDataProvider>
    ) = Provider { module.provideProductDetailPresenter(gson.get(), cart.get(), dataProvider.get()) }
}

object HistoryPresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule, api: Provider<MarketApi>) =
        Provider { module.provideHistoryPresenter(api.get()) }
}

object ConfirmOrderPresenterFactory {
    @JvmStatic
    fun create(module: FeatureModule) = Provider { module.provideConfirmOrderPresenter() }
}
